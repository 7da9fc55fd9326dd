/*
 * Exercises MainActivity's profile and shelf tabs against the test server. Each sub-screen is
 * opened by tapping its row and then building the activity from the intent that MainActivity
 * issued. Every test calls startMainAt first, which sets controller and main. close() then
 * destroys that controller and restores the bookSort preference and the isReadHistory flag.
 * Restarts are simulated by resetting in-memory flags and building WelcomeActivity, which must
 * read them back from storage.
 */
package com.calrerel.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.db.BookShelfDB;
import com.calrerel.main.Screens;
import com.calrerel.ui.activity.LoginActivity;
import com.calrerel.ui.activity.MainActivity;
import com.calrerel.ui.activity.SetActivity;
import com.calrerel.ui.activity.UserInfoActivity;
import com.calrerel.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.calrerel.main.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 and J20 from MainActivity: the profile tab after login, restart and sign-out; the shelf order kept and applied. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
    /**
     * Set only by startMainAt; close() needs it to be non-null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        Screens.grantPermissions();
        MyApplication.isLogin = false;
        SharedPre.getInstance().putBoolean("isLogin", false);
        // true is the in-memory default that the sort test also restores before its restart check.
        MyApplication.isReadHistory = true;
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // Puts back the stored sort choice that the sort test changes, so later tests see the
        // default order.
        SharedPre.getInstance().putBoolean("bookSort", true);
        MyApplication.isReadHistory = true;
    }

    private void startMainAt(int tab) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        selectTab(tab);
    }

    private void selectTab(int tab) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(tab);
        // Idling the main looper runs the posted tab switch and fragment work before the caller
        // looks at any views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(int row, Class<T> screen) {
        main.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each call takes exactly what
        // this tap started. The class check fails at once if the row led to another screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from that same intent, so it receives the extras the app actually
        // sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String head() {
        // The header shows the login prompt while signed out and something else once logged in.
        return ((TextView) main.findViewById(R.id.mine_user_head_tv)).getText().toString();
    }

    @Test
    public void profileTabFollowsLoginRestartAndSignOut() throws Exception {
        // Index 4 is the tab that holds the mine_ views used below.
        startMainAt(4);
        assertEquals("点击登录", head());
        LoginActivity login = open(R.id.mine_to_login, LoginActivity.class);
        login.findViewById(R.id.login_use_password).performClick();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(login::isFinishing);
        // Pausing and resuming makes MainActivity run onResume after the login screen has
        // finished, and the header must change there.
        controller.pause().resume();
        assertNotEquals("点击登录", head());
        // Once logged in, the same row opens the user info screen instead of the login screen.
        open(R.id.mine_to_login, UserInfoActivity.class);

        // a restart starts with nothing in memory; the welcome screen reads the login back
        MyApplication.isLogin = false;
        // WelcomeActivity is built only to run its startup, which must restore isLogin from
        // storage.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(MyApplication.isLogin);

        // The sign-out row is on the settings screen opened from the profile tab.
        open(R.id.mine_to_set, SetActivity.class).findViewById(R.id.set_sign_out).performClick();
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        // The default passed is true, so the assertion passes only if false was really written.
        assertFalse(SharedPre.getInstance().getBoolean("isLogin", true));
        controller.pause().resume();
        assertEquals("点击登录", head());
    }

    @Test
    public void sortChoiceReordersTheShelfAndIsKept() throws Exception {
        // read last: 雪落青檐 (book 6); updated last on the server: 星海拾光 (book 1)
        List<String> byRead = Arrays.asList("雪落青檐", "星海拾光");
        // For i=0 book 6 is saved with lastReadTime 2000, and for i=1 book 1 with 1999, so
        // read-time order puts book 6 first, as in byRead.
        for (int i = 0; i < 2; i++) {
            BookShelfDB row = new BookShelfDB();
            row.setBookId(i == 0 ? 6 : 1);
            row.setBookName(byRead.get(i));
            row.setUrl(i == 0 ? "b06.jpg" : "b01.jpg");
            row.setLastChapter("");
            row.setLastReadTime(2000 - i);
            row.save();
        }
        // Tab 0 shows the shelf.
        startMainAt(0);
        RecyclerView shelf = main.findViewById(R.id.bookshelf_recyclerView);
        // Waits until the shelf shows exactly the two names in read-time order.
        waitFor(() -> shown(shelf).equals(byRead));

        selectTab(4);
        SetActivity set = open(R.id.mine_to_set, SetActivity.class);
        set.findViewById(R.id.set_sort_relativeLayout).performClick();
        // The order is picked in the settings picker while MainActivity stays alive underneath.
        Ui.pick("更新时间");
        selectTab(0);
        // Back on the shelf the order must flip to book 1 and then book 6, without MainActivity
        // being rebuilt.
        waitFor(() -> shown(shelf).equals(Arrays.asList(byRead.get(1), byRead.get(0))));

        // kept: after a restart (memory at its default) the welcome screen reads the choice back
        MyApplication.isReadHistory = true;
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Reading the stored choice back turns the flag false, the value that goes with
        // update-time order.
        assertFalse(MyApplication.isReadHistory);
        set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // A newly built settings screen also shows the stored choice.
        assertEquals("更新时间", ((TextView) set.findViewById(R.id.set_sort_tv)).getText().toString());
        // and the update check, with no upgrade known
        set.findViewById(R.id.set_update_relativeLayout).performClick();
        assertEquals("暂无更新版本", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> shown(RecyclerView shelf) {
        // retainAll keeps only the two book names, in the order shown, so other rows and labels
        // don't matter. For example, [X, 雪落青檐, Y, 星海拾光] becomes [雪落青檐, 星海拾光].
        List<String> names = Screens.texts(shelf);
        names.retainAll(Arrays.asList("星海拾光", "雪落青檐"));
        return names;
    }
}
