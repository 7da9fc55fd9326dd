package com.calrerel.account;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 and J20 seen from MainActivity: the profile tab after login, restart and sign-out; the shelf order. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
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
        MyApplication.isReadHistory = true;
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private <T extends android.app.Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String headText() {
        return ((TextView) main.findViewById(R.id.mine_user_head_tv)).getText().toString();
    }

    @Test
    public void profileTabFollowsLoginRestartAndSignOut() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击登录", headText());

        main.findViewById(R.id.mine_to_login).performClick();
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.login_use_password).performClick();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
        login.findViewById(R.id.login_btn_login).performClick();
        Ui.waitFor(login::isFinishing);
        controller.pause().resume();
        assertNotEquals("点击登录", headText());
        main.findViewById(R.id.mine_to_login).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a restart starts with nothing in memory; the welcome screen reads the login back
        MyApplication.isLogin = false;
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(MyApplication.isLogin);

        main.findViewById(R.id.mine_to_set).performClick();
        next(SetActivity.class).findViewById(R.id.set_sign_out).performClick();
        controller.pause().resume();
        assertEquals("点击登录", headText());
    }

    @Test
    public void sortChoiceReordersTheShelf() throws Exception {
        BookShelfDB[] rows = {new BookShelfDB(), new BookShelfDB()};
        String[] names = {"星海拾光", "雪落青檐"};
        for (int i = 0; i < 2; i++) {
            rows[i].setBookId(i == 0 ? 1 : 6);
            rows[i].setBookName(names[i]);
            rows[i].setUrl(i == 0 ? "b01.jpg" : "b06.jpg");
            rows[i].setLastChapter("");
            rows[i].setLastReadTime(i == 0 ? 2000 : 1000);  // read last: 星海拾光
            rows[i].setLastTime(i == 0 ? 1000 : 2000);      // updated last: 雪落青檐
            rows[i].save();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        RecyclerView shelf = main.findViewById(R.id.bookshelf_recyclerView);
        Screens.waitFor(() -> shown(shelf).equals(Arrays.asList(names)));

        main.findViewById(R.id.bookshelf_more).performClick(); // (closed again below by the tab switch)
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_to_set).performClick();
        SetActivity set = next(SetActivity.class);
        set.findViewById(R.id.set_sort_relativeLayout).performClick();
        Ui.pick("更新时间");
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        Screens.waitFor(() -> shown(shelf).equals(Arrays.asList(names[1], names[0])));

        set.findViewById(R.id.set_sort_relativeLayout).performClick();
        Ui.pick("最近阅读");
        Screens.waitFor(() -> shown(shelf).equals(Arrays.asList(names)));
        assertTrue(SharedPre.getInstance().getBoolean("bookSort", false));
    }

    private static List<String> shown(RecyclerView shelf) {
        List<String> names = new ArrayList<>(Screens.texts(shelf));
        names.retainAll(Arrays.asList("星海拾光", "雪落青檐"));
        return names;
    }
}
