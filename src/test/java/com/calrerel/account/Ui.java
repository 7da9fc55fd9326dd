package com.calrerel.account;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.utils.MD5Utils;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: waiting for server replies, the picker dialog, fresh users. */
final class Ui {
    private static final Random RANDOM = new Random();

    private Ui() {
    }

    /** Idles the main looper until the condition holds (at most 15 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Idles the main looper for a bounded while, for checks that nothing happens. */
    static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    static String freshPhone() {
        return "13" + (5 + RANDOM.nextInt(5)) + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Registers a user straight at the server, as another device would have done. */
    static void register(String phone, String password) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] reply = new String[1];
        String md5 = MD5Utils.MD5Encode(password, "utf8");
        new HttpClient(new HTTPResponseHandler() {
            public void handleResult(String str) { reply[0] = str; done.countDown(); }
            public void connectError() { done.countDown(); }
            public void timeoutException() { done.countDown(); }
            public void unKnown() { done.countDown(); }
        }).okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_REGISTER, "username", phone, "pwd", md5, "newpwd", md5);
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertTrue(reply[0], reply[0].contains("200"));
    }

    /** In the open options picker, taps the option with this text, then "确定". */
    static void pick(String option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        ListView list = find(root, ListView.class, null);
        int index = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(String.valueOf(list.getAdapter().getItem(i)))) index = i;
        }
        assertTrue(option, index >= 0);
        shadowOf(list).performItemClick(index);
        find(root, TextView.class, "确定").performClick();
        assertEquals(false, dialog.isShowing());
    }

    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
