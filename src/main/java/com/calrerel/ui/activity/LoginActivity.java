/*
 * Runs a login screen with two modes, an SMS code and a password. Tapping send-code checks the
 * number, starts a 60-second countdown that locks the button, and posts a request. A 200 reply
 * stores the returned code and the phone number, and posts a runnable that marks the code expired
 * after five minutes. In code mode, useVerify checks the typed code against those stored values
 * before posting a login. usePassword hashes the password with MD5 and posts it. Both success
 * paths set the login flags, save the account, user id and sn, then finish; onDestroy cancels the
 * expiry runnable and the timer.
 */
package com.calrerel.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.calrerel.model.user.UserLogin;
import com.calrerel.model.user.UserMsg;
import com.calrerel.model.user.UserMsgResult;
import com.calrerel.utils.JudgeUtils;
import com.calrerel.utils.MD5Utils;
import com.calrerel.utils.PropertiesUtil;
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
 * All taps on this screen reach onClick, which dispatches by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton imageBtn_back;
    /**
     * Only one of et_password and et_verify is visible at a time; the login-mode toggle in onClick
     * swaps their visibility.
     */
    private EditText et_phone, et_password, et_verify;
    private TextView tv_send_verify, tv_use_password, tv_to_registered;
    private Button btn_login;
    /**
     * True from a successful code fetch until the runnable below fires 300000 ms later; while it
     * is false, useVerify reports the code as expired.
     */
    private boolean isUsedVerify = false;
    //验证码获取成功5分钟后失效
    private Handler handler = new Handler();
    /**
     * getVerify removes this runnable before posting it again, so a second successful fetch
     * restarts the full five minutes instead of letting the earlier post expire the new code
     * early.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isUsedVerify = false;
        }
    };

    /**
     * onDestroy sets this to null, so callbacks that arrive after the screen is gone must check
     * for null before using it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Cleared on every countdown tick and set again on finish or reset; onClick ignores send taps
     * while it is false.
     */
    private boolean isSendVerify = true;
    /**
     * login() calls useVerify when this is true and usePassword when it is false; the mode toggle
     * in onClick flips it.
     */
    private boolean isVerify = true;
    /**
     * verifys and phone hold the code from the last 200 reply and the number it was requested for;
     * an empty verifys means no code was fetched yet, and useVerify reports this as "please get a
     * code".
     */
    private String verifys = "";
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //初始化状态栏
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .init();

        //获取存储权限
        if (!XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            initPermissions();
        }

        //初始化控件
        initView();

        //计时器初始化
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_send_verify.setEnabled(false);
                tv_send_verify.setText(millisUntilFinished / 1000 + "秒");
                isSendVerify = false;
            }

            @Override
            public void onFinish() {
                tv_send_verify.setEnabled(true);
                tv_send_verify.setText("发验证码");
                isSendVerify = true;
            }
        };

        //设置监听器
        setListener();
    }

    //初始化权限
    private void initPermissions() {
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // Only a partial grant shows the toast; a full denial goes to
                        // noPermission, which does nothing.
                        if (!all) {
                            ToastUtils.showToast(LoginActivity.this, "权限未正常授予，请在手机中设置");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                    }
                });
    }

    //初始化控件
    private void initView() {
        imageBtn_back = findViewById(R.id.login_back);
        et_phone = findViewById(R.id.login_et_phone);
        et_password = findViewById(R.id.login_et_password);
        et_verify = findViewById(R.id.login_et_verify);
        tv_send_verify = findViewById(R.id.login_tv_send_verify);
        tv_use_password = findViewById(R.id.login_use_password);
        tv_to_registered = findViewById(R.id.login_to_registered);
        btn_login = findViewById(R.id.login_btn_login);
    }

    //设置监听器
    private void setListener() {
        // Prefills the phone field with the account that either login path saves on success.
        if (SharedPre.getInstance().contains("account")) {
            et_phone.setText(SharedPre.getInstance().getString("account"));
        }

        imageBtn_back.setOnClickListener(this);
        tv_send_verify.setOnClickListener(this);
        tv_use_password.setOnClickListener(this);
        tv_to_registered.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_tv_send_verify:
                // A tap does nothing, with no message, while the countdown runs or when
                // MyApplication.isNet is false.
                if (isSendVerify && MyApplication.isNet) {
                    getVerify(et_phone.getText().toString());
                }
                break;
            case R.id.login_use_password:
                // isVerify must change together with the visibility, because login() reads it to
                // choose the path; the label always names the mode the user can switch to.
                if (isVerify) {
                    isVerify = false;
                    et_verify.setVisibility(View.GONE);
                    et_password.setVisibility(View.VISIBLE);
                    tv_send_verify.setVisibility(View.GONE);
                    tv_use_password.setText("验证码登录");
                } else {
                    isVerify = true;
                    et_password.setVisibility(View.GONE);
                    et_verify.setVisibility(View.VISIBLE);
                    tv_send_verify.setVisibility(View.VISIBLE);
                    tv_use_password.setText("账号密码登录");
                }
                break;
            case R.id.login_to_registered:
                startActivity(new Intent(this, RegisteredActivity.class));
                break;
            case R.id.login_btn_login:
                login();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Sets the status bar background to 0.6 when the night flag is on, and to 1.0 otherwise.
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

    //登录
    private void login() {
        String account = et_phone.getText().toString();
        // Reads only the field for the active mode; text left in the hidden field is ignored.
        if (isVerify) {
            String verifys = et_verify.getText().toString();
            useVerify(account, verifys);
        } else {
            String password = et_password.getText().toString();
            usePassword(account, password);
        }
    }

    //验证码状态设置
    private void setVerifyStatus() {
        // Runs on the UI thread because network callbacks and the catch block call it; it stops
        // the countdown early so the user can retry right after a failure.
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

    //获取验证码
    private void getVerify(final String account) {
        // 获取手机号码
        String phoneNumber = account;
        // These checks come before the timer starts, so an empty or malformed number does not lock
        // the button for 60 seconds.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(this, "请输入手机号");
            return;
        }
        if (!JudgeUtils.isPhoneNumber(phoneNumber)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        // The timer starts before the request is sent, so every failure branch below calls
        // setVerifyStatus to undo it.
        mCountDownTimer.start();
        final Gson json = new Gson();
        try {
            HttpClient http = new HttpClient(new HTTPResponseHandler() {

                @Override
                public void handleResult(String response)
                        throws UnknownHostException, JsonSyntaxException {
                    // If parsing throws or yields null, a fresh UserMsgResult replaces the result,
                    // so the state checks below always run on a non-null object.
                    UserMsgResult userMsgResult = new UserMsgResult();
                    try {
                        userMsgResult = json.fromJson(response, UserMsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userMsgResult == null) {
                        userMsgResult = new UserMsgResult();
                    }
                    // On 200 the countdown keeps running, so the button stays locked for the rest
                    // of the 60 s while the code stays valid for 300000 ms, which is five minutes.
                    // phone takes the number sent in this request, so useVerify rejects a number
                    // edited afterwards.
                    if (userMsgResult.getState() == 200) {
                        handler.removeCallbacks(runnable);
                        verifys = userMsgResult.getData();
                        phone = account;
                        isUsedVerify = true;
                        handler.postDelayed(runnable, 300000);
                    } else if (userMsgResult.getState() == 203) {
                        setVerifyStatus();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A dialog cannot be shown for a screen already destroyed.
                                if (!isDestroyed()) {
                                    showPrompt();
                                }
                            }
                        });
                    } else {
                        ToastUtils.showToast(LoginActivity.this, "获取验证码失败");
                        setVerifyStatus();
                    }
                }

                @Override
                public void timeoutException() {
                    ToastUtils.showToast(LoginActivity.this, "获取验证码失败");
                    setVerifyStatus();
                }

                @Override
                public void connectError() {
                    ToastUtils.showToast(LoginActivity.this, "获取验证码失败");
                    setVerifyStatus();
                }

                @Override
                public void unKnown() {
                    ToastUtils.showToast(LoginActivity.this, "获取验证码失败");
                    setVerifyStatus();
                }
            });
            // Posts type 0 and the phone number to the send-code address.
            http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_SEND_VERIFY, "type", 0, "phone", phoneNumber, "", "");
        } catch (Exception e) {
            e.printStackTrace();
            setVerifyStatus();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button; going to registration does
     * not finish this screen, so back returns here.
     */
    private void showPrompt() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("该账号未注册, 请先注册")
                .setPositiveButton("去注册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LoginActivity.this, RegisteredActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    //使用验证码登录
    private void useVerify(final String account, final String verify) {
        // Checks run in this order: empty number, empty code, no code fetched, number mismatch,
        // code mismatch, and expiry last. So a correct but stale code is reported as expired, and
        // a wrong code is reported as wrong whether or not it has expired.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(verify)) {
            ToastUtils.showToast(this, "请输入验证码");
            return;
        }
        if (verifys.equals("") || verify == null) {
            ToastUtils.showToast(this, "请获取验证码");
            return;
        }
        if (!account.equals(phone)) {
            ToastUtils.showToast(this, "请输入获取验证码的手机号");
            return;
        }
        if (!verify.equals(verifys)) {
            ToastUtils.showToast(this, "验证码错误");
            return;
        }
        if (!isUsedVerify) {
            ToastUtils.showToast(this, "验证码已过期");
            return;
        }

        // Only the phone number is posted; the typed code was already checked against verifys
        // above.
        final Gson json = new Gson();
        try {
            HttpClient http = new HttpClient(new HTTPResponseHandler() {

                @Override
                public void handleResult(String response)
                        throws UnknownHostException, JsonSyntaxException {
                    UserMsg userMsg = new UserMsg();
                    try {
                        userMsg = json.fromJson(response, UserMsg.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userMsg == null) {
                        userMsg = new UserMsg();
                    }
                    // On 200, setModel sets both login flags and the account is saved. The data is
                    // converted into a UserLogin to read its id and sn, and the sn is stored in
                    // MyApplication.randomCode before PropertiesUtil.setCode runs; the screen then
                    // closes.
                    if (userMsg.getState() == 200) {
                        ToastUtils.showToast(LoginActivity.this, "登录成功");
                        setModel();
                        SharedPre.getInstance().putString("account", account);
                        // The data is serialized back to JSON and parsed as UserLogin, turning
                        // whatever Gson built for getData into the typed model.
                        UserLogin data = json.fromJson(json.toJson(userMsg.getData()), UserLogin.class);
                        SharedPre.getInstance().putInt("userId", data.getId());
                        MyApplication.randomCode = data.getSn();
                        PropertiesUtil.setCode();
                        data.getSn();
                        finish();

                    } else if (userMsg.getState() == 203) {
                        // Unlike getVerify, a 203 reply here only shows a toast and does not open
                        // the registration dialog.
                        ToastUtils.showToast(LoginActivity.this, "该账号未注册");
                    } else {
                        ToastUtils.showToast(LoginActivity.this, "登录失败");
                    }
                }

                @Override
                public void timeoutException() {
                    ToastUtils.showToast(LoginActivity.this, "登录失败");
                }

                @Override
                public void connectError() {
                    ToastUtils.showToast(LoginActivity.this, "登录失败");
                }

                @Override
                public void unKnown() {
                    ToastUtils.showToast(LoginActivity.this, "登录失败");
                }
            });
            http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_VERIFY, "phone", account);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //使用密码登录
    private void usePassword(final String account, final String password) {
        // Unlike useVerify, this path also checks the number format before sending.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(this, "请输入手机号");
            return;
        }
        if (!JudgeUtils.isPhoneNumber(account)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, "请输入密码");
            return;
        }
        // The password is MD5-hashed over its UTF-8 bytes, and only the hash is posted.
        final String codePassword = MD5Utils.MD5Encode(password, "utf8");

        final Gson json = new Gson();
        try {
            HttpClient http = new HttpClient(new HTTPResponseHandler() {

                @Override
                public void handleResult(String response)
                        throws UnknownHostException, JsonSyntaxException {
                    // A parse failure or null result becomes a fresh UserMsg, so the state checks
                    // below always run on a non-null object.
                    UserMsg userMsg = new UserMsg();
                    try {
                        userMsg = json.fromJson(response, UserMsg.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userMsg == null) {
                        userMsg = new UserMsg();
                    }
                    System.out.println(userMsg.getState());
                    // The success branch matches the code-login path; 210, 203 and 204 each get
                    // their own message, and any other state gets the generic failure toast.
                    if (userMsg.getState() == 200) {
                        ToastUtils.showToast(LoginActivity.this, "登录成功");
                        setModel();
                        SharedPre.getInstance().putString("account", account);
                        UserLogin data = json.fromJson(json.toJson(userMsg.getData()), UserLogin.class);
                        SharedPre.getInstance().putInt("userId", data.getId());
                        MyApplication.randomCode = data.getSn();
                        PropertiesUtil.setCode();
                        data.getSn();
                        finish();

                    } else if (userMsg.getState() == 210) {
                        ToastUtils.showToast(LoginActivity.this, "账号或密码不存在");
                    } else if (userMsg.getState() == 203) {
                        ToastUtils.showToast(LoginActivity.this, "该账号未注册");
                    } else if (userMsg.getState() == 204) {
                        ToastUtils.showToast(LoginActivity.this, "密码错误");
                    } else {
                        ToastUtils.showToast(LoginActivity.this, "登录失败");
                    }

                }

                @Override
                public void timeoutException() {
                    ToastUtils.showToast(LoginActivity.this, "登录失败");
                }

                @Override
                public void connectError() {
                    ToastUtils.showToast(LoginActivity.this, "登录失败");
                }

                @Override
                public void unKnown() {
                    ToastUtils.showToast(LoginActivity.this, "登录失败");
                }
            });
            http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_LOGIN, "username", account, "password", codePassword, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the in-memory flag and the stored flag together so the two stay in step.
     */
    private void setModel() {
        MyApplication.isLogin = true;
        SharedPre.getInstance().putBoolean("isLogin", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops the expiry from firing after destroy; setting the timer to
        // null is what the null check in setVerifyStatus relies on.
        handler.removeCallbacks(runnable);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
