/*
 * Robolectric tests of the feedback and share dialogs, each shown on a bare FragmentActivity. The
 * feedback test first submits text with no type ticked and checks that nothing happens. It then
 * ticks a type and waits for the server's success toast and for the dialog to close. The share
 * tests press confirm and check that the link lands on the clipboard and the dialog goes. The last
 * test does this after the host is recreated and the fragment manager restores the dialog. The
 * server replacement is started once for the class.
 */
package com.calrerel.account;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.common.MyApplication;
import com.calrerel.main.Screens;
import com.calrerel.ui.dialog.FeedBackDialogFragment;
import com.calrerel.ui.dialog.MineShareDialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 feedback and J22 share. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackShareTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void feedbackNeedsATypeThenReachesTheServer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Zeroed first, because fields of MyApplication are static and outlive a single test.
        MyApplication.feedBackType = 0;
        FeedBackDialogFragment dialog = new FeedBackDialogFragment();
        dialog.show(host.getSupportFragmentManager(), "FeedBackDialogFragment");
        // Runs the pending fragment transaction, so the dialog's view exists before findViewById
        // is called.
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.getView().findViewById(R.id.feedback_context_et)).setText("第三章重复了");
        // Clears earlier toasts, so the null check below sees only what this submit produces.
        ShadowToast.reset();

        dialog.getView().findViewById(R.id.feedback_submit_tv).performClick();
        // Idles the looper for one second, sleeps half a second of real time for any background
        // reply, then runs what that reply posted. A request sent despite the missing type would
        // therefore show up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No toast and a dialog still showing mean the submit without a type was refused.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        ((CheckBox) dialog.getView().findViewById(R.id.feedback_cb4)).setChecked(true);
        dialog.getView().findViewById(R.id.feedback_submit_tv).performClick();
        Ui.waitForToast("反馈成功");
        // getDialog returns null once the dialog has been dismissed and its fragment torn down.
        Screens.waitFor(() -> dialog.getDialog() == null);
        // Exactly one toast in all: the success one, with no message left over from the first
        // click.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareCopiesTheLink() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineShareDialogFragment dialog = MineShareDialogFragment.getInstance();
        dialog.show(host.getSupportFragmentManager(), "MineShareDialogFragment");
        ShadowLooper.idleMainLooper();
        // Idling after the click lets the dismissal that the confirm button triggers run.
        dialog.getView().findViewById(R.id.share_confirm).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the link_url string resource.
        assertEquals(host.getString(R.string.link_url), clipboard.getText().toString());
        // Either state counts as closed, depending on how far the dismissal has got.
        assertTrue(dialog.isRemoving() || dialog.getDialog() == null);
    }

    @Test
    public void shareConfirmClosesTheDialogShownAgainAfterARotation() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MineShareDialogFragment.getInstance().show(host.get().getSupportFragmentManager(), "MineShareDialogFragment");
        ShadowLooper.idleMainLooper();
        // Recreates the host as a rotation would. The fragment manager restores the dialog under
        // the same tag, so the instance is looked up again below.
        host.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment shown = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("MineShareDialogFragment");
        // Clicks confirm on the restored instance, not the one first shown.
        shown.getView().findViewById(R.id.share_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // The restored dialog must remove itself, leaving no fragment under its tag.
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("MineShareDialogFragment"));
    }
}
