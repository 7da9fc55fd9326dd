package com.calrerel.account;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.ui.activity.LoginActivity;
import com.calrerel.ui.activity.RegisteredActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.calrerel.account.Ui.waitFor;
import static com.calrerel.account.Ui.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 register with an SMS code, J18 login by password or by SMS code, and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.isLogin = false;
        SharedPre.getInstance().putBoolean("isLogin", false);
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps "发验证码" and waits until the code (what the SMS would carry) has come back. */
    private static String askCode(android.app.Activity activity, int sendId) throws Exception {
        click(activity, sendId);
        waitFor(() -> !"".equals(ReflectionHelpers.getField(activity, "verifys")));
        return ReflectionHelpers.getField(activity, "verifys");
    }

    private static RegisteredActivity registerUpToCode(String phone) throws Exception {
        RegisteredActivity activity = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        type(activity, R.id.registered_et_phone, phone);
        type(activity, R.id.registered_et_verify, askCode(activity, R.id.registered_tv_send_verify));
        return activity;
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        String phone = Ui.freshPhone();
        RegisteredActivity register = registerUpToCode(phone);
        type(register, R.id.registered_et_password, "secret1");
        type(register, R.id.registered_et_password_again, "secret1");
        click(register, R.id.registered_btn_registered);
        waitFor(register::isFinishing);
        waitForToast("注册成功");
        assertEquals(phone, SharedPre.getInstance().getString("account"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, ((EditText) login.findViewById(R.id.login_et_phone)).getText().toString());
        click(login, R.id.login_use_password);
        type(login, R.id.login_et_password, "secret1");
        click(login, R.id.login_btn_login);
        waitFor(login::isFinishing);
        waitForToast("登录成功");
        assertTrue(MyApplication.isLogin);
    }

    @Test
    public void logInByPasswordAndBySmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_use_password);
        type(login, R.id.login_et_phone, "13800000000");
        type(login, R.id.login_et_password, "123456");
        click(login, R.id.login_btn_login);
        waitFor(login::isFinishing);
        waitForToast("登录成功");
        assertTrue(MyApplication.isLogin);
        assertTrue(SharedPre.getInstance().getBoolean("isLogin", false));
        assertEquals("13800000000", SharedPre.getInstance().getString("account"));
        assertFalse(MyApplication.randomCode.isEmpty());

        setUp();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_phone, "13900000000");
        type(login, R.id.login_et_verify, askCode(login, R.id.login_tv_send_verify));
        click(login, R.id.login_btn_login);
        waitFor(login::isFinishing);
        waitForToast("登录成功");
        assertTrue(SharedPre.getInstance().getBoolean("isLogin", false));
        assertEquals("13900000000", SharedPre.getInstance().getString("account"));
    }

    @Test
    public void registrationRefusesBadPhoneWrongCodeAndDifferentPasswords() throws Exception {
        RegisteredActivity register = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        type(register, R.id.registered_et_phone, "1234567");
        click(register, R.id.registered_tv_send_verify);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        String phone = Ui.freshPhone();
        register = registerUpToCode(phone);
        String code = ((EditText) register.findViewById(R.id.registered_et_verify)).getText().toString();
        type(register, R.id.registered_et_verify, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.registered_et_password, "secret1");
        type(register, R.id.registered_et_password_again, "secret1");
        click(register, R.id.registered_btn_registered);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(register, R.id.registered_et_verify, code);
        type(register, R.id.registered_et_password_again, "secret2");
        click(register, R.id.registered_btn_registered);
        assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());
        Ui.settle();
        assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginRefusesWrongPasswordUnknownPhoneAndWrongCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_use_password);
        type(login, R.id.login_et_phone, "13800000000");
        type(login, R.id.login_et_password, "654321");
        click(login, R.id.login_btn_login);
        waitForToast("密码错误");

        type(login, R.id.login_et_phone, Ui.freshPhone());
        click(login, R.id.login_btn_login);
        waitForToast("该账号未注册");
        assertFalse(login.isFinishing());
        assertFalse(MyApplication.isLogin);

        // by SMS code: a wrong code is refused on the phone, an unknown phone gets the register prompt
        click(login, R.id.login_use_password);
        type(login, R.id.login_et_phone, "13900000000");
        String code = askCode(login, R.id.login_tv_send_verify);
        type(login, R.id.login_et_verify, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_btn_login);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_phone, Ui.freshPhone());
        click(login, R.id.login_tv_send_verify);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该账号未注册, 请先注册", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RegisteredActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.isLogin);
    }
}
