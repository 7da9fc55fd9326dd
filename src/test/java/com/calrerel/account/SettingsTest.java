/*
 * Drives SetActivity without the test server. The notification row is tested against a
 * NotificationManager whose system-level state is set through its Robolectric shadow. The cache
 * row is tested against a file placed in Glide's photo cache directory. The notification
 * preference is written before the activity is built, so the switch starts from a known state.
 */
package com.calrerel.account;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.Switch;

import com.calrerel.R;
import com.calrerel.common.SharedPre;
import com.calrerel.main.Screens;
import com.calrerel.ui.activity.SetActivity;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the notification row with the system setting (the rest of J20: ProfileTabTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void notificationRowFollowsTheSystemSetting() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The system-level setting starts on; it is turned off later to reach the third case.
        shadowOf(manager).setNotificationsEnabled(true);
        // Written before setup so that the switch is built unchecked.
        SharedPre.getInstance().putBoolean("notification", false);
        ActivityController<SetActivity> controller = Robolectric.buildActivity(SetActivity.class).setup();
        SetActivity activity = controller.get();
        Switch toggle = activity.findViewById(R.id.set_message_switch);
        assertFalse(toggle.isChecked());

        // system on, setting off: the row turns it on
        activity.findViewById(R.id.set_message_relativeLayout).performClick();
        assertTrue(toggle.isChecked());
        // The same click also writes the preference.
        assertTrue(SharedPre.getInstance().getBoolean("notification", false));

        // system on, setting on: asks first; "确定" turns it off
        activity.findViewById(R.id.set_message_relativeLayout).performClick();
        // With both the system and the preference on, the click shows a confirmation dialog
        // instead of switching straight away.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关闭消息通知，您将收不到书籍更新通知", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's click work finish before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(toggle.isChecked());
        assertFalse(SharedPre.getInstance().getBoolean("notification", true));

        // system off: the row opens the system's notification page; back here the switch shows off
        shadowOf(manager).setNotificationsEnabled(false);
        activity.findViewById(R.id.set_message_relativeLayout).performClick();
        // With the system setting off, the row sends the user to the app's notification settings
        // page instead of toggling.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // That click writes true to the preference, which was false after the dialog.
        assertTrue(SharedPre.getInstance().getBoolean("notification", false));
        // On resume the switch follows the system state, so it reads off while the preference
        // holds true.
        controller.pause().resume();
        assertFalse(toggle.isChecked());
    }

    @Test
    public void clearingTheNetworkCacheEmptiesGlidesDiskCache() throws Exception {
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        // An empty file is placed in Glide's photo cache directory, and clearing the cache must
        // delete it.
        File cached = new File(Glide.getPhotoCacheDir(activity), "cover.0");
        new FileOutputStream(cached).close();
        activity.findViewById(R.id.set_cache_relativeLayout).performClick();
        // Waits for the completion toast before the file is checked.
        Screens.waitIdle(() -> "网络缓存已清理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
    }
}
