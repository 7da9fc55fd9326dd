/*
 * Holds helpers the account tests share. They wait for a toast, make phone numbers that are
 * unlikely to be registered, register a user directly through the app's HttpClient, and choose an
 * entry in an open options dialog. register blocks the test thread on a latch until one of the
 * response callbacks fires.
 */
package com.calrerel.account;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.main.Screens;
import com.calrerel.utils.MD5Utils;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: fresh users, toasts, the options picker. */
final class Ui {
    private static final Random RANDOM = new Random();

    private Ui() {
    }

    static void waitForToast(String text) throws Exception {
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String freshPhone() {
        // Always 11 digits: "13", a digit from 5 to 9, and then eight zero-padded digits. For
        // example, draws of 2 and 4521 give "13700004521".
        return "13" + (5 + RANDOM.nextInt(5)) + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Registers a user straight at the server, as another device would have done. */
    static void register(String phone, String password) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous handler store the reply in a local variable.
        String[] reply = {""};
        // The password is sent MD5-hashed with utf8, and the same hash goes as both pwd and
        // newpwd.
        String md5 = MD5Utils.MD5Encode(password, "utf8");
        new HttpClient(new HTTPResponseHandler() {
            // Every callback counts down, so an error also ends the wait. The reply then stays
            // empty, and the 200 check below fails with that reply as its message.
            public void handleResult(String str) { reply[0] = str; done.countDown(); }
            public void connectError() { done.countDown(); }
            public void timeoutException() { done.countDown(); }
            public void unKnown() { done.countDown(); }
        }).okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_REGISTER, "username", phone, "pwd", md5, "newpwd", md5);
        // Fails if no callback arrives within 15 seconds.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertTrue(reply[0], reply[0].contains("200"));
    }

    /** In the open options picker, taps the option with this text, then "确定". */
    static void pick(String option) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The option list may fill in after the dialog opens, so this waits until the text is
        // present.
        Screens.waitFor(() -> Screens.find(dialog.getWindow().getDecorView(), option) != null);
        View root = dialog.getWindow().getDecorView();
        ListView list = (ListView) Screens.find(root, option).getParent();
        // Clicks through the ListView at the option's child index, which runs the list's item
        // listener rather than the row's own click.
        shadowOf(list).performItemClick(list.indexOfChild(Screens.find(root, option)));
        Screens.tap(root, "确定");
        // Confirming must also close the picker.
        assertTrue(!dialog.isShowing());
    }
}
