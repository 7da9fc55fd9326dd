package com.calrerel.account;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.event.ShelfRefreshEvent;
import com.calrerel.ui.activity.SetActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: shelf sort order, notification row, update check and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    public static class Refreshes {
        final List<ShelfRefreshEvent> events = new ArrayList<>();

        @Subscribe
        public void on(ShelfRefreshEvent event) {
            events.add(event);
        }
    }

    private static String text(SetActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sortIsKeptUpdateCheckAndSignOut() throws Exception {
        MyApplication.isReadHistory = true;
        MyApplication.isLogin = true;
        SharedPre.getInstance().putBoolean("isLogin", true);
        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        try {
            SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
            assertEquals("最近阅读", text(activity, R.id.set_sort_tv));
            activity.findViewById(R.id.set_sort_relativeLayout).performClick();
            Ui.pick("更新时间");
            assertEquals("更新时间", text(activity, R.id.set_sort_tv));
            assertFalse(MyApplication.isReadHistory);
            assertFalse(SharedPre.getInstance().getBoolean("bookSort", true));
            assertEquals(1, refreshes.events.size());
            assertEquals("更新时间", text(Robolectric.buildActivity(SetActivity.class).setup().get(), R.id.set_sort_tv));

            activity.findViewById(R.id.set_update_relativeLayout).performClick();
            assertEquals("暂无更新版本", ShadowToast.getTextOfLatestToast());

            activity.findViewById(R.id.set_sign_out).performClick();
            assertEquals("已退出", ShadowToast.getTextOfLatestToast());
            assertFalse(MyApplication.isLogin);
            assertFalse(SharedPre.getInstance().getBoolean("isLogin", true));
        } finally {
            EventBus.getDefault().unregister(refreshes);
        }
    }

    @Test
    public void notificationRowFollowsTheSystemSetting() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(true);
        SharedPre.getInstance().putBoolean("notification", false);
        ActivityController<SetActivity> controller = Robolectric.buildActivity(SetActivity.class).setup();
        SetActivity activity = controller.get();
        Switch toggle = activity.findViewById(R.id.set_message_switch);
        assertFalse(toggle.isChecked());

        // system on, setting off: the row turns it on
        activity.findViewById(R.id.set_message_relativeLayout).performClick();
        assertTrue(toggle.isChecked());
        assertTrue(SharedPre.getInstance().getBoolean("notification", false));

        // system on, setting on: asks first; "确定" turns it off
        activity.findViewById(R.id.set_message_relativeLayout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关闭消息通知，您将收不到书籍更新通知", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(toggle.isChecked());
        assertFalse(SharedPre.getInstance().getBoolean("notification", true));

        // system off: the row opens the system's notification page; back here the switch shows off
        shadowOf(manager).setNotificationsEnabled(false);
        activity.findViewById(R.id.set_message_relativeLayout).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(SharedPre.getInstance().getBoolean("notification", false));
        controller.pause().resume();
        assertFalse(toggle.isChecked());
    }
}
