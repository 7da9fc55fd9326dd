/*
 * Drives the reader's comment screens through a real ReadActivity built by Robolectric against a
 * local test server, and checks results both on screen and by querying the server directly over
 * HTTP. The helpers chain together: book fetches a BookModel from the server, reader starts a
 * ReadActivity with it, openComments and write tap through its dialog fragments, and pull fakes
 * finger drags on the list. Tests switch login and network through the static
 * MyApplication.randomCode and MyApplication.isNet, which the @After method resets, and every
 * started reader is torn down there too.
 */
package com.calrerel.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.main.Screens;
import com.calrerel.common.MyApplication;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.ReadActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * J13, comments from the reader's comment bar, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /** The code of a logged-in user (what login puts in MyApplication.randomCode). */
    private static final String SN = "8a2e6d4b1c7f9e03";
    /**
     * Set once per class by startServer and read by post to build every request URL.
     */
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, so all tests in the class share one server and whatever it
        // has stored.
        port = TestServer.start();
    }

    /** Started readers, destroyed after each test so none stays subscribed to the EventBus. */
    private final List<ActivityController<ReadActivity>> started = new ArrayList<>();

    @After
    public void loggedOutAndOnline() {
        // Both fields are static, so a test that logs in or goes offline would otherwise leak that
        // state into the next test.
        MyApplication.randomCode = "";
        MyApplication.isNet = true;
        // Pausing, stopping and destroying each reader in lifecycle order unregisters it, so stale
        // readers cannot react to events from later tests.
        for (ActivityController<ReadActivity> c : started) c.pause().stop().destroy();
    }

    /**
     * Sends a synchronous form POST to the test server and parses the reply body as a JSON object.
     */
    private static JsonObject post(String path, String... pairs) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // The varargs alternate name, value, name, value; an odd count throws
        // ArrayIndexOutOfBoundsException at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) form.add(pairs[i], pairs[i + 1]);
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + port + "/" + path).post(form.build()).build()).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class);
    }

    /** The server's book of this id, found among the books of its category. */
    private static BookModel book(int sortid, int bookid) throws Exception {
        // Category books come from the first page only, so a book on a later page of its category
        // is reported as missing.
        for (JsonElement e : post("app/likes", "type", "" + sortid, "page", "1").getAsJsonObject("data").getAsJsonArray("data")) {
            BookModel book = new Gson().fromJson(e, BookModel.class);
            if (book.getBookid() == bookid) return book;
        }
        throw new AssertionError("no book " + bookid);
    }

    /** The floors of the first comment page of a book, as the server lists them. */
    private static JsonArray floors(int bookid) throws Exception {
        // The floors live under data.list, while total reads the count from data.data.total of the
        // same reply.
        return post("app/UserCommelist", "bookid", "" + bookid, "page", "1").getAsJsonObject("data").getAsJsonArray("list");
    }

    /**
     * Starts a reader showing the given book, keeps its controller for teardown, and returns the
     * activity.
     */
    private ReadActivity reader(BookModel book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("bookModel", book);
        started.add(Robolectric.buildActivity(ReadActivity.class, intent).setup());
        // The controller just added is always last in the list.
        return started.get(started.size() - 1).get();
    }

    /**
     * Returns null when no fragment has that tag.
     */
    private static DialogFragment dialog(ReadActivity r, String tag) {
        // Idling the main looper lets pending fragment transactions commit, since without it a
        // just-opened dialog would not yet be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) r.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the comment bar (closing a list still open) and waits until the list shows at least min floors. */
    private static RecyclerView openComments(ReadActivity r, int min) throws Exception {
        DialogFragment open = dialog(r, "ReadCommentDialogFragment");
        // Dismissing first means the lookup after the click finds the list the click opened, not
        // an earlier one.
        if (open != null) open.dismiss();
        r.findViewById(R.id.read_comment).performClick();
        final RecyclerView list = dialog(r, "ReadCommentDialogFragment").getView().findViewById(R.id.comment_recyclerView);
        // With min 0 both checks hold at once, so it returns without waiting; with min 1 or more
        // it also waits until at least one row is laid out.
        Screens.waitIdle(() -> list.getAdapter().getItemCount() >= min && list.getChildCount() >= Math.min(min, 1));
        return list;
    }

    /**
     * Index i is a laid-out child, not an adapter position, so only rows currently on screen can
     * be read.
     */
    private static String content(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.comment_item_content)).getText().toString();
    }

    /** A finger drag on the refresh layout: dy < 0 pulls up (load more), dy > 0 pulls down (refresh). */
    private static void pull(RecyclerView list, float dy) {
        // Pulling up scrolls to the last item and pulling down to the first, so the list sits at
        // the edge the refresh layout reacts to.
        list.scrollToPosition(dy < 0 ? list.getAdapter().getItemCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // A pull up starts low at y 300 and a pull down near the top at y 10, leaving room for the
        // finger to travel.
        float y = dy < 0 ? 300 : 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Four moves of dy/4 each, ten milliseconds apart; for dy -400 the finger goes 300, 200,
        // 100, 0, -100, then lifts at -100 at t + 50.
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Opens the input sheet from the given view, types the text and taps "发表". */
    private static DialogFragment write(ReadActivity r, View from, String text) {
        // Returns the input sheet even when the tap left it open, so callers can check whether it
        // is still showing.
        from.performClick();
        DialogFragment input = dialog(r, "CommentInputDialogFragment");
        ((EditText) input.getView().findViewById(R.id.comment_input_et)).setText(text);
        input.getView().findViewById(R.id.comment_input_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    /**
     * Counts the book's floors as the server reports them, used to confirm a post was or was not
     * stored.
     */
    private static int total(int bookid) throws Exception {
        return post("app/UserCommelist", "bookid", "" + bookid, "page", "1").getAsJsonObject("data")
                .getAsJsonObject("data").get("total").getAsInt();
    }

    @Test
    public void commentsPageAndAPostAndAReplyShowWhenReopened() throws Exception {
        // book 1 has 8 comments: page 1 shows 6, pulling up appends the other 2
        ReadActivity r = reader(book(4, 1));
        final RecyclerView list = openComments(r, 6);
        assertEquals(6, list.getAdapter().getItemCount());
        // Taken from the top row before loading more, to check later that the extra page went to
        // the bottom.
        String newest = content(list, 0);
        pull(list, -400);
        Screens.waitIdle(() -> list.getAdapter().getItemCount() == 8);
        // Scrolls back to the top so child 0 is adapter position 0 again.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(newest, content(list, 0));
        // at the last page a pull up only says so; a pull down starts again from page 1
        pull(list, -400);
        shadowOf(Looper.getMainLooper()).idle();
        // Pulling up past the last page only shows a toast and adds no rows, as the count check on
        // the next line confirms.
        assertEquals(r.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
        assertEquals(8, list.getAdapter().getItemCount());
        pull(list, 400);
        // A pull down drops the appended rows and reloads page 1, so the count falls from 8 back
        // to 6.
        Screens.waitIdle(() -> list.getAdapter().getItemCount() == 6);

        // a logged-in reader comments on book 12; the list opened again shows it on top
        MyApplication.randomCode = SN;
        final ReadActivity r12 = reader(book(6, 12));
        openComments(r12, 0);
        // nanoTime makes the text unique, since the shared server keeps posts from earlier runs
        // and tests.
        String post = "J13 评论 " + System.nanoTime();
        write(r12, dialog(r12, "ReadCommentDialogFragment").getView().findViewById(R.id.comment_bottom_linearLayout), post);
        // The server is polled until its newest floor is this post, showing the post was stored
        // before the list is reopened.
        Screens.waitIdle(() -> floors(12).size() > 0 && floors(12).get(0).getAsJsonObject().get("content").getAsString().equals(post));
        RecyclerView list12 = openComments(r12, 1);
        assertEquals(post, content(list12, 0));

        // a reply to that floor is stored under it and shows in its reply list
        String name = ((TextView) list12.getChildAt(0).findViewById(R.id.comment_item_userName)).getText().toString();
        // Tapping the floor's body, rather than a reply, answers the floor's author, whose name is
        // read just above.
        View floor = list12.getChildAt(0).findViewById(R.id.comment_item_linearLayout);
        floor.performClick();
        DialogFragment input = dialog(r12, "CommentInputDialogFragment");
        EditText et = input.getView().findViewById(R.id.comment_input_et);
        assertEquals("回复" + name, et.getHint().toString());
        et.setText("J13 回复");
        input.getView().findViewById(R.id.comment_input_confirm).performClick();
        // The floor is new, so a reply list of exactly one entry can only be this reply.
        Screens.waitIdle(() -> floors(12).get(0).getAsJsonObject().getAsJsonArray("son").size() == 1);
        list12 = openComments(r12, 1);
        TextView reply = list12.getChildAt(0).findViewById(R.id.comment_input_item_tv_content);
        assertEquals("J13 回复", reply.getText().toString());
    }

    @Test
    public void inputRefusesEmptyOrOfflineTextAndAReplyReachesThePersonTapped() throws Exception {
        MyApplication.randomCode = SN;
        ReadActivity r = reader(book(4, 1));
        final RecyclerView list = openComments(r, 6);
        // Read before any attempt, so the later checks can show that nothing refused was stored.
        int floors = total(1);
        ShadowToast.reset();
        // empty text: nothing happens, the sheet stays open
        DialogFragment input = write(r, dialog(r, "ReadCommentDialogFragment").getView()
                .findViewById(R.id.comment_bottom_linearLayout), "");
        // Empty text is neither sent nor answered with a toast, so the count stays 0 after the
        // reset.
        assertTrue(input.getDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        // offline: refused with "评论失败", the sheet stays open
        MyApplication.isNet = false;
        ((EditText) input.getView().findViewById(R.id.comment_input_et)).setText("离线评论");
        input.getView().findViewById(R.id.comment_input_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The offline check happens in the app before any request, and the sheet stays open so the
        // text is not lost.
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        assertTrue(input.getDialog().isShowing());
        MyApplication.isNet = true;
        input.getView().findViewById(R.id.comment_input_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.isAdded());
        // Gives any request that might still be in flight time to reach the server before the
        // total is compared.
        Thread.sleep(300);
        assertEquals(floors, total(1));

        // tapping a replier's name in a floor (the 5th, which has replies) answers that person there
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition is used because the fifth floor need not be child 4
        // after scrolling.
        TextView who = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.comment_input_item_tv_name);
        final String name = who.getText().toString();
        who.performClick();
        input = dialog(r, "CommentInputDialogFragment");
        assertEquals("回复" + name, ((EditText) input.getView().findViewById(R.id.comment_input_et)).getHint().toString());
        ((EditText) input.getView().findViewById(R.id.comment_input_et)).setText("J13 回复某人");
        input.getView().findViewById(R.id.comment_input_confirm).performClick();
        // The reply must be the last one under floor 5 and carry the tapped person's name in
        // hname, proving it answers that replier and not the floor's author.
        Screens.waitIdle(() -> {
            JsonArray son = floors(1).get(4).getAsJsonObject().getAsJsonArray("son");
            JsonObject last = son.get(son.size() - 1).getAsJsonObject();
            return last.get("content").getAsString().equals("J13 回复某人") && last.get("hname").getAsString().equals(name);
        });
        // Replies are stored under a floor, so the floor total stays the same.
        assertEquals(floors, total(1));
    }

    @Test
    public void aCommentTheServerRefusesIsReportedAsFailed() throws Exception {
        // logged out: the server refuses the post, and the reader is told so
        ReadActivity r = reader(book(4, 1));
        openComments(r, 6);
        int floors = total(1);
        ShadowToast.reset();
        write(r, dialog(r, "ReadCommentDialogFragment").getView().findViewById(R.id.comment_bottom_linearLayout), "未登录的评论");
        // The refusal comes back from the server, so the toast is awaited instead of checked
        // straight away.
        Screens.waitIdle(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(floors, total(1));
    }
}
