/*
 * Drives the search screen against the local test server, using real network replies and the app's
 * database rather than mocks. open() and close() build and tear down a SearchActivity through one
 * shared controller. type(), search() and rowNames() fill the input, start a search and wait for
 * the result rows. waitUntil() lets background work reach the main thread by repeatedly advancing
 * the paused main looper. The tests cover result lists, empty results, the saved history tags, hot
 * labels, the shelf checkbox and the offline toast, and several of them reopen the activity to
 * check that state persists.
 */
package com.calrerel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.activity.SearchActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J16: the search screen against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Runs once before any test in the class, so every search and hot-list request in these tests
     * reaches an already running server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void grant() {
        // Grants storage and phone-state permissions on the shadow application before each test,
        // so any permission checks during activity startup find them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Polls at most 400 times. Each round advances the paused main looper by 20 ms of fake time
     * and sleeps 5 ms of real time, so HTTP threads can finish and post their results. That gives
     * at most 8 s of looper time and about 2 s of real wait. The final assert makes a condition
     * that never becomes true fail the test instead of letting it continue.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Holds only the most recently opened activity. Each open() overwrites it, so close() always
     * acts on the latest one.
     */
    private ActivityController<SearchActivity> controller;

    private SearchActivity open() {
        // setup() drives create, start, resume and visible. The idle() that follows runs the tasks
        // posted during startup, such as filling the history tags, before the caller makes any
        // assertions.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void close() {
        // Takes the activity through its full teardown, so the next open() starts fresh and only
        // persisted state, such as history and shelf rows, carries over.
        controller.pause().stop().destroy();
    }

    /**
     * Setting the text fires the input's text watchers. The offline test relies on this to see the
     * clear icon appear and disappear.
     */
    private static void type(SearchActivity a, String word) {
        ((EditText) a.findViewById(R.id.search_et_input)).setText(word);
    }

    /** Types the word, taps "搜索" and returns the names of the n result rows. */
    private static List<String> search(SearchActivity a, String word, int n) throws InterruptedException {
        type(a, word);
        a.findViewById(R.id.search_tv_search).performClick();
        return rowNames(a, n);
    }

    private static RecyclerView results(SearchActivity a) {
        return a.findViewById(R.id.search_result_recyclerView);
    }

    /** Waits for the result list to show n rows and returns their book names. */
    private static List<String> rowNames(SearchActivity a, int n) throws InterruptedException {
        RecyclerView list = results(a);
        // Both conditions must hold together. Visible with a different row count never satisfies
        // the lambda, so a wrong count ends in a timeout failure.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == n);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Children are read in layout order, so the returned names follow the on-screen order
            // of the rows.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.search_result_item_name)).getText().toString());
        }
        return names;
    }

    private static List<String> tags(SearchActivity a) {
        ViewGroup flow = a.findViewById(R.id.search_flowLayout);
        List<String> tags = new ArrayList<>();
        // Every flow-layout child is cast to TextView, and the list keeps display order, which the
        // history tests compare against.
        for (int i = 0; i < flow.getChildCount(); i++) tags.add(((TextView) flow.getChildAt(i)).getText().toString());
        return tags;
    }

    private static BookModel openedBook(SearchActivity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start. A second call after a single click would return null.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("bookModel");
    }

    @Test
    public void keywordSearchListsTheServersMatchesAndOpensOne() throws Exception {
        SearchActivity a = open();
        // The word "林" must yield exactly these two rows in this order. Once results show, the
        // history/hot panel must be hidden.
        assertEquals(Arrays.asList("星海拾光", "云间药铺"), search(a, "林", 2));
        assertEquals(View.GONE, a.findViewById(R.id.search_LinearLayout).getVisibility());

        results(a).getChildAt(1).performClick();
        assertEquals("云间药铺", openedBook(a).getBookname());
    }

    @Test
    public void wordWithNoMatchShowsTheEmptyText() throws Exception {
        SearchActivity a = open();
        // Here the search is fired through the keyboard's search action instead of the button,
        // covering the second way a search can start.
        type(a, "没有这本书");
        ((EditText) a.findViewById(R.id.search_et_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View empty = a.findViewById(R.id.search_empty_tv);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results(a).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.search_LinearLayout).getVisibility());
    }

    @Test
    public void historyIsKeptClearedAndATagSearchesAgain() throws Exception {
        SearchActivity a = open();
        // Searching "灯火", "林" and then "灯火" again shows that a repeated word is not added twice.
        // It moves to the front, giving [灯火, 林].
        search(a, "灯火", 1);
        search(a, "林", 2);
        search(a, "灯火", 1);
        assertEquals(Arrays.asList("灯火", "林"), tags(a));
        close();

        // After a full close and reopen the same tags appear, so the history is stored outside the
        // activity.
        a = open();
        assertEquals(Arrays.asList("灯火", "林"), tags(a));
        ((ViewGroup) a.findViewById(R.id.search_flowLayout)).getChildAt(1).performClick();
        // Clicking the tag at index 1 ("林") puts that word in the input and runs a search. The
        // word then moves to the front of the tags.
        assertEquals("林", ((EditText) a.findViewById(R.id.search_et_input)).getText().toString());
        assertEquals(2, rowNames(a, 2).size());
        assertEquals(Arrays.asList("林", "灯火"), tags(a));

        a.findViewById(R.id.search_history_delete).performClick();
        assertTrue(tags(a).isEmpty());
        close();
        // Reopening after a clear still shows no tags, so the delete button also clears the stored
        // history.
        assertTrue(tags(open()).isEmpty());
    }

    @Test
    public void hotLabelsShowTheServersHotBooksAndOpenThem() throws Exception {
        // Reads the hot list straight from the server so the expected names come from live data
        // rather than constants. setDoOutput turns the request into a POST with the body written
        // below.
        HttpURLConnection c = (HttpURLConnection) new URL(Msgs.IMG + "app/ArticleHot").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("=".getBytes(StandardCharsets.UTF_8));
        }
        List<String> hot = new ArrayList<>();
        // The reply is a JSON object whose "data" array holds one object per hot book. Each book's
        // "bookname" is collected in array order.
        for (JsonElement book : new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("data")) {
            hot.add(book.getAsJsonObject().get("bookname").getAsString());
        }
        // Exactly ten names are required, one for each of the ten labels checked below.
        assertEquals(10, hot.size());

        SearchActivity a = open();
        int[] labels = {R.id.search_hot_tv1, R.id.search_hot_tv2, R.id.search_hot_tv3, R.id.search_hot_tv4,
                R.id.search_hot_tv5, R.id.search_hot_tv6, R.id.search_hot_tv7, R.id.search_hot_tv8,
                R.id.search_hot_tv9, R.id.search_hot_tv10};
        TextView last = a.findViewById(labels[9]);
        // Only the tenth label is waited on. The loop below asserts every label, so any label that
        // is still empty fails there.
        waitUntil(() -> last.getText().length() > 0);
        for (int i = 0; i < labels.length; i++) {
            TextView label = a.findViewById(labels[i]);
            assertEquals(hot.get(i), label.getText().toString());
            // Each click starts exactly one detail activity, and openedBook() consumes that intent
            // before the next click.
            label.performClick();
            assertEquals(hot.get(i), openedBook(a).getBookname());
        }
    }

    @Test
    public void tickingAResultShelvesItAndUntickingRemovesIt() throws Exception {
        SearchActivity a = open();
        assertEquals("九州灯火", search(a, "灯火", 1).get(0));
        // Rows here are one-to-one with results, so child 0 is the single "灯火" match. The checkbox
        // starts unticked with the "加入书架" text.
        CheckBox tick = results(a).getChildAt(0).findViewById(R.id.search_result_item_intoShelf_cb);
        assertEquals("加入书架", tick.getText().toString());

        tick.performClick();
        assertEquals("已添加", tick.getText().toString());
        // The shelf row is looked up by the ticked book's id. It must now exist and carry the name
        // of the result that was ticked.
        BookShelfDB row = SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(5)).querySingle();
        assertNotNull(row);
        assertEquals("九州灯火", row.getBookName());
        // the next search's rows show their own shelf state, not the ticked row's
        search(a, "林", 2);
        tick = results(a).getChildAt(0).findViewById(R.id.search_result_item_intoShelf_cb);
        assertFalse(tick.isChecked());
        assertEquals("加入书架", tick.getText().toString());
        close();

        // A book already on the shelf comes back ticked; unticking takes it off.
        a = open();
        // The shelf row saved above survived the close. The new result row therefore comes back
        // checked, and unticking it deletes that database row.
        search(a, "灯火", 1);
        tick = results(a).getChildAt(0).findViewById(R.id.search_result_item_intoShelf_cb);
        assertTrue(tick.isChecked());
        tick.performClick();
        assertEquals("加入书架", tick.getText().toString());
        assertNull(SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(5)).querySingle());
    }

    @Test
    public void offlineSearchOnlyToastsAndEmptyOrDeletedInputReturnsToThePanel() throws Exception {
        SearchActivity a = open();
        EditText input = a.findViewById(R.id.search_et_input);
        // an empty word neither searches nor enters the history
        a.findViewById(R.id.search_tv_search).performClick();
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(tags(a).isEmpty());

        type(a, "林");
        // Typing a character makes the clear icon visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_iv_delete).getVisibility());
        a.findViewById(R.id.search_tv_search).performClick();
        rowNames(a, 2);
        // deleting a character hides the clear icon and shows the history/hot panel again
        input.getText().delete(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.search_iv_delete).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_LinearLayout).getVisibility());
        assertEquals(View.GONE, results(a).getVisibility());

        // The connectivity flag is a static field, so it is restored in the finally block. That
        // keeps later tests online even when an assertion here fails.
        MyApplication.isNet = false;
        try {
            type(a, "灯火");
            a.findViewById(R.id.search_tv_search).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // An offline search shows the "网络丢失了" toast and keeps the history/hot panel on screen
            // instead of a result list.
            assertEquals("网络丢失了", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, a.findViewById(R.id.search_LinearLayout).getVisibility());
        } finally {
            MyApplication.isNet = true;
        }
    }
}
