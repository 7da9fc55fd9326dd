/*
 * Drives the real registration and login screens under Robolectric against the test server, which
 * is started once for the class. Fields are filled by view id and buttons are pressed directly.
 * Verification codes come from the screen's own verifys field once the server has answered, so no
 * SMS is needed. setUp clears both the in-memory login flag and the stored one, so each test
 * starts logged out. Success is judged by the screen finishing, the expected toast and the login
 * flag.
 */
package com.calrerel.account;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.calrerel.account.Ui.waitForToast;
import static com.calrerel.main.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 register with an SMS code, J18 login by SMS code (by password: ProfileTabTest), and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // Both storage permissions are granted before any screen is built, so each activity starts
        // with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The memory flag and the stored flag are both cleared, because the assertions below check
        // both and a login from an earlier test would otherwise carry over.
        MyApplication.isLogin = false;
        SharedPre.getInstance().putBoolean("isLogin", false);
    }

    /**
     * The id must belong to an EditText on that activity, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the view's click listener at once on the test thread.
        activity.findViewById(id).performClick();
    }

    /** Taps "发验证码" and waits for the code the SMS would carry (the server's reply). */
    private static String askCode(Activity activity, int sendId) throws Exception {
        click(activity, sendId);
        // The field is read by name with ReflectionHelpers. The wait ends as soon as it differs
        // from the empty string, that is, once the server's reply has been stored there.
        waitFor(() -> !"".equals(ReflectionHelpers.getField(activity, "verifys")));
        return ReflectionHelpers.getField(activity, "verifys");
    }

    /**
     * Returns a six-digit code that surely differs from the given one: "000000" gives "111111",
     * and any other code, such as "482913", gives "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    private static RegisteredActivity registerWithCode(String phone, String password, String again) throws Exception {
        // setup() runs create, start and resume, so the form is laid out and its listeners are
        // attached before anything is typed.
        RegisteredActivity activity = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        type(activity, R.id.registered_et_phone, phone);
        // The phone is typed before askCode because the send tap checks that field, as the
        // bad-phone test shows.
        type(activity, R.id.registered_et_verify, askCode(activity, R.id.registered_tv_send_verify));
        type(activity, R.id.registered_et_password, password);
        type(activity, R.id.registered_et_password_again, again);
        // The form comes back filled but not submitted, so callers can tap register themselves or
        // change fields first.
        return activity;
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        String phone = Ui.freshPhone();
        RegisteredActivity register = registerWithCode(phone, "secret1", "secret1");
        click(register, R.id.registered_btn_registered);
        // The screen finishing is taken as the server having accepted the registration.
        waitFor(register::isFinishing);
        waitForToast("注册成功");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen starts with the phone that was just registered already in its phone
        // field.
        assertEquals(phone, ((EditText) login.findViewById(R.id.login_et_phone)).getText().toString());
        // Switches the form to password login before the password is typed.
        click(login, R.id.login_use_password);
        type(login, R.id.login_et_password, "secret1");
        click(login, R.id.login_btn_login);
        waitFor(login::isFinishing);
        waitForToast("登录成功");
        assertTrue(MyApplication.isLogin);
    }

    @Test
    public void logInBySmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_phone, "13900000000");
        type(login, R.id.login_et_verify, askCode(login, R.id.login_tv_send_verify));
        click(login, R.id.login_btn_login);
        waitFor(login::isFinishing);
        waitForToast("登录成功");
        // A code login must be recorded both in memory and in the stored preference.
        assertTrue(MyApplication.isLogin && SharedPre.getInstance().getBoolean("isLogin", false));
        assertEquals("13900000000", SharedPre.getInstance().getString("account"));
        assertFalse(MyApplication.randomCode.isEmpty());
    }

    @Test
    public void registrationRefusesBadPhoneWrongCodeAndDifferentPasswords() throws Exception {
        RegisteredActivity register = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        // Seven digits fail the phone check, so the toast is read at once, without waiting for any
        // server reply.
        type(register, R.id.registered_et_phone, "1234567");
        click(register, R.id.registered_tv_send_verify);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // The two passwords differ, and that mismatch is reported before the code is looked at.
        register = registerWithCode(Ui.freshPhone(), "secret1", "secret2");
        click(register, R.id.registered_btn_registered);
        assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());
        // The real code is read back from the field so that wrong() can produce one that differs
        // from it.
        String code = ((EditText) register.findViewById(R.id.registered_et_verify)).getText().toString();
        type(register, R.id.registered_et_verify, wrong(code));
        type(register, R.id.registered_et_password_again, "secret1");
        click(register, R.id.registered_btn_registered);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginRefusesWrongPasswordUnknownPhoneAndWrongCode() throws Exception {
        // 13800000000 is an existing account whose password is not 654321; ProfileTabTest logs in
        // to it with 123456.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_use_password);
        type(login, R.id.login_et_phone, "13800000000");
        type(login, R.id.login_et_password, "654321");
        click(login, R.id.login_btn_login);
        waitForToast("密码错误");
        // Only the phone changes and the wrong password stays, so a random fresh phone must be
        // reported as unregistered rather than as a wrong password.
        type(login, R.id.login_et_phone, Ui.freshPhone());
        click(login, R.id.login_btn_login);
        waitForToast("该账号未注册");

        // The same toggle is tapped again before the code field is used.
        click(login, R.id.login_use_password);
        type(login, R.id.login_et_phone, "13900000000");
        type(login, R.id.login_et_verify, wrong(askCode(login, R.id.login_tv_send_verify)));
        click(login, R.id.login_btn_login);
        // The toast is read without waiting: the code is already known from askCode, and the
        // refusal is expected during the click.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After a wrong code the screen neither finishes nor logs the user in.
        assertFalse(login.isFinishing() || MyApplication.isLogin);
    }

    /** Taps "发验证码", leaves the screen before the reply (a refusal) comes, and lets the reply land. */
    private static void askCodeThenLeave(ActivityController<? extends Activity> screen, int phoneId, String phone, int sendId) throws Exception {
        // screen.get() keeps returning the same activity even after destroy, so its views can
        // still be reached below.
        type(screen.get(), phoneId, phone);
        click(screen.get(), sendId);
        // The screen is torn down right after the request is sent, so the reply is handled by a
        // destroyed activity.
        screen.pause().stop().destroy();
        TextView send = screen.get().findViewById(sendId);
        // Blanking the label gives a marker: the wait below ends only when the reply handler puts
        // the send label back, which proves that the reply ran.
        send.setText("");
        waitFor(() -> "发验证码".equals(send.getText().toString()));
    }

    @Test
    public void codeRefusedAfterLeavingTheScreenDoesNotCrash() throws Exception {
        // A phone already registered, then one not registered for the login code.
        askCodeThenLeave(Robolectric.buildActivity(RegisteredActivity.class).setup(), R.id.registered_et_phone, "13800000000", R.id.registered_tv_send_verify);
        // The code request for an already registered phone fails with this toast even though its
        // screen is gone.
        waitForToast("获取验证码失败");
        askCodeThenLeave(Robolectric.buildActivity(LoginActivity.class).setup(), R.id.login_et_phone, Ui.freshPhone(), R.id.login_tv_send_verify);
        // Neither late reply may open an alert dialog on its destroyed screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
