/*
 * Runs the phone-number registration screen: it requests an SMS code for a number, keeps the
 * returned code and that number in fields, and checks the filled-in form against them before
 * posting a registration request. onClick sends the send-code label to getVerify and the register
 * button to registered. getVerify starts a 60-second countdown that locks the send label. On a
 * state-200 reply it stores the code and phone and marks the code valid until a delayed runnable
 * clears that flag five minutes later. Any failed request unlocks the label through
 * setVerifyStatus. onDestroy drops the pending expiry task and the timer.
 */
package com.calrerel.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.user.UserMsgResult;
import com.calrerel.utils.JudgeUtils;
import com.calrerel.utils.MD5Utils;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.umeng.analytics.MobclickAgent;

import java.net.UnknownHostException;
import java.util.List;

/**
 * 注册
 */
public class RegisteredActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton imageBtn_back;
    private EditText et_phone, et_verify, et_password, et_password_again;
    private Button btn_registered;//注册
    private TextView tv_send_verify;//发送验证码
    /**
     * Created in onCreate and started by getVerify. It is cancelled early by setVerifyStatus and
     * cancelled and nulled by onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * True only from a successful code reply until runnable fires. registered reports the code as
     * expired while this is false, even if the code itself matches.
     */
    private boolean isUsedVerify = false;

    private Handler handler = new Handler();
    /**
     * Expiry task posted on handler. getVerify removes any earlier copy before posting a new one,
     * so a resent code gets a full five minutes instead of expiring at the old deadline.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isUsedVerify = false;
        }
    };

    //重复点击标志
    private boolean isSendVerify = true;

    /**
     * Hold the code returned by the server and the number it was requested for. Both stay empty
     * until the first successful reply, so registering before that fails at the phone-match check.
     */
    private String verifys = "";
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // Storage permission is requested only when not already held. Its outcome gates nothing on
        // this screen.
        if (!XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            initPermissions();
        }
        // Runs 60000 ms in 1000 ms ticks. Integer division shows whole seconds, e.g. 45300 ms left
        // shows "45秒".
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling the label and clearing isSendVerify on every tick blocks a second code
                // request while the countdown runs. onClick also tests isSendVerify.
                tv_send_verify.setEnabled(false);
                tv_send_verify.setText(millisUntilFinished / 1000 + "秒");
                isSendVerify = false;
            }

            @Override
            public void onFinish() {
                // The natural end of the countdown is what re-enables sending after a successful
                // request, since that path never calls setVerifyStatus.
                tv_send_verify.setEnabled(true);
                tv_send_verify.setText("发验证码");
                isSendVerify = true;
            }
        };
        initView();
        setListener();
    }

    private void initPermissions() {
        // Only a partial grant shows a toast. A denial is handled by the empty noPermission.
        XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                if (!all) {
                    ToastUtils.showToast(RegisteredActivity.this, "权限未正常授予，请在手机中设置");
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
            }
        });
    }

    private void initView() {
        imageBtn_back = findViewById(R.id.registered_back);
        et_phone = findViewById(R.id.registered_et_phone);
        et_verify = findViewById(R.id.registered_et_verify);
        et_password = findViewById(R.id.registered_et_password);
        et_password_again = findViewById(R.id.registered_et_password_again);
        btn_registered = findViewById(R.id.registered_btn_registered);
        tv_send_verify = findViewById(R.id.registered_tv_send_verify);
    }

    private void setListener() {
        imageBtn_back.setOnClickListener(this);
        btn_registered.setOnClickListener(this);
        tv_send_verify.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registered_back:
                finish();
                break;
            case R.id.registered_btn_registered:
                registered();
                break;
            case R.id.registered_tv_send_verify:
                // The click is silently ignored while a countdown runs or while
                // MyApplication.isNet is false.
                if (isSendVerify && MyApplication.isNet) {
                    getVerify(et_phone.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // In night mode the status bar background is dimmed to 0.6 instead of full 1.0.
        if (MyApplication.isNight) {
            StatusBarUtil.setBackground(this, 0.6f);
        } else {
            StatusBarUtil.setBackground(this, 1.0f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Ends the countdown early after a failed code request so the user can retry at once. The work
     * is posted with runOnUiThread, so it can be called from the HTTP callbacks on whatever thread
     * they run.
     */
    private void setVerifyStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onDestroy nulls the timer when the screen is left before the reply.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                tv_send_verify.setEnabled(true);
                tv_send_verify.setText("发验证码");
                isSendVerify = true;
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerify(final String account) {
        // The number is checked before the countdown starts, so an empty or invalid number never
        // locks the label for 60 seconds.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(RegisteredActivity.this, "请输入手机号");
            return;
        }
        if (!JudgeUtils.isPhoneNumber(account)) {
            ToastUtils.showToast(RegisteredActivity.this, "请输入正确的手机号");
            return;
        }

        // The countdown starts before the request goes out. Every failure path below calls
        // setVerifyStatus to undo it.
        mCountDownTimer.start();

        final Gson json = new Gson();
        try {
            HttpClient http = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String response) throws UnknownHostException, JsonSyntaxException {
                    // A body that fails to parse, or parses to null, leaves a default
                    // UserMsgResult. A malformed reply therefore goes through the same state check
                    // instead of throwing.
                    UserMsgResult userMsgResult = new UserMsgResult();
                    try {
                        userMsgResult = json.fromJson(response, UserMsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userMsgResult == null) {
                        userMsgResult = new UserMsgResult();
                    }
                    if (userMsgResult.getState() == 200) {
                        // Cancels the expiry from any earlier code before the new code and phone
                        // replace the stored ones.
                        handler.removeCallbacks(runnable);
                        verifys = userMsgResult.getData();
                        phone = account;
                        isUsedVerify = true;
                        // 5 * 60 * 1000 = 300000 ms, after which runnable clears isUsedVerify.
                        handler.postDelayed(runnable, 5 * 60 * 1000);
                    } else {
                        ToastUtils.showToast(RegisteredActivity.this, "获取验证码失败");
                        setVerifyStatus();
                    }
                }

                @Override
                public void timeoutException() {
                    ToastUtils.showToast(RegisteredActivity.this, "获取验证码失败");
                    setVerifyStatus();
                }

                @Override
                public void connectError() {
                    ToastUtils.showToast(RegisteredActivity.this, "获取验证码失败");
                    setVerifyStatus();
                }

                @Override
                public void unKnown() {
                    ToastUtils.showToast(RegisteredActivity.this, "获取验证码失败");
                    setVerifyStatus();
                }
            });
            // Sends type 1 and the phone number, with the third name/value pair left empty; the
            // register call below fills all three.
            http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_SEND_VERIFY, "type", 1, "phone", account, "", "");
        } catch (Exception e) {
            e.printStackTrace();
            setVerifyStatus();
        }
    }

    /**
     * Runs the checks in a fixed order; the first one that fails shows its toast and returns. For
     * example, a correct code typed with a different number stops at the phone-match message
     * before the code is compared.
     */
    private void registered() {
        final String account = et_phone.getText().toString();
        String verifyCode = et_verify.getText().toString();
        String password = et_password.getText().toString();
        String passwordAgain = et_password_again.getText().toString();

        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(this, "请输入账号");
            return;
        }

        if (!JudgeUtils.isPhoneNumber(account)) {
            ToastUtils.showToast(RegisteredActivity.this, "请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(this, "请输入验证码");
            return;
        }
        // Ties the code to the number it was sent to, so a code fetched for one number cannot
        // register another.
        if (!account.equals(phone)) {
            ToastUtils.showToast(RegisteredActivity.this, "请输入获取验证码的手机号");
            return;
        }
        if (!verifyCode.equals(verifys)) {
            ToastUtils.showToast(RegisteredActivity.this, "验证码错误");
            return;
        }
        // Expiry is checked after the code matches, so a stale but correct code gets the expired
        // message rather than the wrong-code one.
        if (!isUsedVerify) {
            ToastUtils.showToast(RegisteredActivity.this, "验证码已过期");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(RegisteredActivity.this, "请输入密码");
            return;
        }
        if (TextUtils.isEmpty(passwordAgain)) {
            ToastUtils.showToast(RegisteredActivity.this, "请确认密码");
            return;
        }
        if (!TextUtils.equals(password, passwordAgain)) {
            ToastUtils.showToast(RegisteredActivity.this, "输入密码不一致");
            return;
        }

        // Both passwords are MD5-hashed over UTF-8 before sending. They are already known to be
        // equal here, so the two hashes match.
        String codePassword = MD5Utils.MD5Encode(password, "utf8");
        String codePasswordAgain = MD5Utils.MD5Encode(passwordAgain, "utf8");

        final Gson json = new Gson();
        try {
            HttpClient http = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String response) throws UnknownHostException, JsonSyntaxException {
                    UserMsgResult userMsgResult = new UserMsgResult();
                    try {
                        userMsgResult = json.fromJson(response, UserMsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userMsgResult == null) {
                        userMsgResult = new UserMsgResult();
                    }
                    // State 200 saves the account under "account" and closes the screen. State 207
                    // and any other state, timeout or connection error only toast, leaving the
                    // form open for another try.
                    if (userMsgResult.getState() == 200) {
                        ToastUtils.showToast(RegisteredActivity.this, "注册成功");
                        SharedPre.getInstance().putString("account", account);
                        finish();
                    } else if (userMsgResult.getState() == 207) {
                        ToastUtils.showToast(RegisteredActivity.this, "数据异常");
                    } else {
                        ToastUtils.showToast(RegisteredActivity.this, "注册失败");
                    }
                }

                @Override
                public void timeoutException() {
                    ToastUtils.showToast(RegisteredActivity.this, "注册失败");
                }

                @Override
                public void connectError() {
                    ToastUtils.showToast(RegisteredActivity.this, "注册失败");
                }

                @Override
                public void unKnown() {
                    ToastUtils.showToast(RegisteredActivity.this, "注册失败");
                }
            });
            http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_REGISTER, "username", account, "pwd", codePassword, "newpwd", codePasswordAgain);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "注册失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing runnable keeps it from firing after the screen is gone. Nulling the timer makes
        // a late setVerifyStatus skip the cancel.
        handler.removeCallbacks(runnable);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
