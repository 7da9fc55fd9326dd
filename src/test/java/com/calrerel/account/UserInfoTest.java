/*
 * Checks the user info screen end to end against the test server, for a user registered straight
 * at the server. open() marks the app logged in as that phone and blanks the stored avatar and
 * sex, so any value that reappears must have come from the server. The avatar flow is driven by
 * hand: the pick result and the crop result are fed back with receiveResult, and the test writes
 * the crop output file itself.
 */
package com.calrerel.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.http.Msgs;
import com.calrerel.ui.activity.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.calrerel.main.Screens.waitFor;
import static com.calrerel.account.Ui.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the profile is read from the server; a new avatar and sex reach it, the nickname is kept. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private static UserInfoActivity open(String phone) {
        MyApplication.isLogin = true;
        // headImage and sex are blanked, but userName is left as it is.
        SharedPre.getInstance().putString("account", phone);
        SharedPre.getInstance().putString("headImage", "");
        SharedPre.getInstance().putString("sex", "");
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    @Test
    public void avatarSexAndNicknameAreKeptAndSent() throws Exception {
        // External storage reports mounted and the camera permission is held before the avatar
        // dialog is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        // Registers an activity for image pick intents with the package manager, so ACTION_PICK
        // for images resolves to something.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        String phone = Ui.freshPhone();
        // A fresh phone starts with the server's default avatar.
        Ui.register(phone, "secret1");

        UserInfoActivity activity = open(phone);
        // read from the server: a new user has the server's default avatar
        waitFor(() -> SharedPre.getInstance().getString("headImage").startsWith("img/"));

        // avatar: gallery -> crop into head.jpg -> upload -> sent as img
        activity.findViewById(R.id.userInfo_head_relativeLayout).performClick();
        // Item 0 of the avatar dialog is the entry that starts the pick intent read next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(activity);
        // The pick result carries a content URI, and the activity must answer it by starting a
        // crop.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File head = new File(Msgs.filePath, "head.jpg");
        // The crop must write to head.jpg under Msgs.filePath. No crop app runs here, so the test
        // writes that file itself.
        assertEquals(Uri.fromFile(head), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(head)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Old toasts are cleared so the wait cannot match an earlier toast with the same text.
        ShadowToast.reset();
        // The crop result carries no data, so the activity must continue from the file alone.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast("修改数据成功");
        String uploaded = SharedPre.getInstance().getString("headImage");
        // After the upload the stored path changes from img/ to upload/.
        assertTrue(uploaded, uploaded.startsWith("upload/"));

        // sex through the picker, sent at once
        ShadowToast.reset();
        activity.findViewById(R.id.userInfo_sex_relativeLayout).performClick();
        Ui.pick("男");
        assertEquals("男", ((TextView) activity.findViewById(R.id.userInfo_sex_tv)).getText().toString());
        // Picking a sex sends it at once, and the server confirms it with the same toast.
        waitForToast("修改数据成功");

        ((EditText) activity.findViewById(R.id.userInfo_name_et)).setText("书虫");
        // Typing alone stores the nickname; no button is pressed.
        assertEquals("书虫", SharedPre.getInstance().getString("userName"));

        // opened again with nothing stored locally: the server's answer fills it in
        UserInfoActivity again = open(phone);
        assertEquals("书虫", ((EditText) again.findViewById(R.id.userInfo_name_et)).getText().toString());
        // The sex arrives later than the nickname, so it is waited for.
        waitFor(() -> "男".equals(((TextView) again.findViewById(R.id.userInfo_sex_tv)).getText().toString()));
        // The server returns the uploaded path, unchanged from before.
        assertEquals(uploaded, SharedPre.getInstance().getString("headImage"));
    }
}
