/*
 * Drives BookDetailActivity under Robolectric against the local TestServer, which is started once
 * for the class. Each test first starts MainActivity, then opens the detail screen with a
 * BookModel, either fetched from the server through serverBook or built by hand. It then checks
 * the shown fields, the two recommendation grids and their change buttons, the shelf button, the
 * screens the buttons start and the scroll-linked back bar. Grid rows, chapter lists and shelf
 * writes arrive asynchronously, so the tests poll through Screens.waitIdle rather than asserting
 * at once. Every controller goes into started, and destroyScreens tears them all down after each
 * test.
 */
package com.calrerel.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.main.Screens;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.activity.ListContentsActivity;
import com.calrerel.ui.activity.MainActivity;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.view.MyScrollView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * J8, the book detail screen, against the server replacement; MainActivity runs too, as it holds
 * the shelf's ShelfIntoEvent subscriber.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    /**
     * Set once by startServer and read by serverBook to build the URL of its direct request.
     */
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Static, so every test in the class shares the one server and its port.
        port = TestServer.start();
    }

    /** The first book of category 4 (one book, 星海拾光), as the server lists it. */
    private static BookModel serverBook() throws Exception {
        // A separate blocking OkHttp call outside the app, so the model the test passes in matches
        // what the server hands out: a form POST of type=4 and page=1.
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + port + "/app/likes")
                .post(new FormBody.Builder().add("type", "4").add("page", "1").build())
                .build()).execute().body().string();
        Gson gson = new Gson();
        // The reply nests twice: the outer object's "data" is a page object, and the book array is
        // that page's own "data"; the test takes its first element.
        JsonObject page = gson.fromJson(body, JsonObject.class).getAsJsonObject("data");
        return gson.fromJson(page.getAsJsonArray("data").get(0), BookModel.class);
    }

    /** Started screens, destroyed after each test so none stays subscribed to the EventBus. */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * JUnit builds a new test instance for each test, so started starts empty every time and needs
     * no clearing.
     */
    @After
    public void destroyScreens() {
        // Walks backwards, so the last screen opened, such as a detail screen, is torn down before
        // the MainActivity opened first.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
    }

    private void startMain() {
        // setup() takes the activity through create, start and resume, so its views and
        // subscriptions exist when this returns.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private BookDetailActivity open(BookModel book) {
        // The model travels under the "bookModel" key, the same key the tests later read back from
        // the read and catalogue intents.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("bookModel", book);
        ActivityController<BookDetailActivity> c = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * The cast assumes the id names a TextView; any other view type throws ClassCastException.
     */
    private static String text(BookDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the rows attached to the grid (getChildCount), not the adapter's item count, so
     * it reflects what is actually laid out.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.book_detail_item_name)).getText().toString());
        }
        return names;
    }

    /**
     * Counts the BookShelfDB rows for one book id: 1 means stored once, and 2 would mean the book
     * was stored twice.
     */
    private static long shelfRows(int bookId) {
        return SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(bookId)).queryList().size();
    }

    @Test
    public void detailShowsTheBookAndItsActionsWork() throws Exception {
        startMain();
        BookModel book = serverBook();
        final BookDetailActivity a = open(book);
        assertEquals("星海拾光", text(a, R.id.book_detail_name));
        assertEquals(book.getAutor(), text(a, R.id.book_detail_author));
        // The type line joins the category name and the book's state with " | ".
        assertEquals("科幻未来 | 连载", text(a, R.id.book_detail_type));
        assertEquals(book.getLastchapter(), text(a, R.id.book_detail_new_chapter));
        assertFalse(book.getLastchapter().isEmpty());
        assertEquals(book.getIntroduction(), text(a, R.id.book_detail_text_view));
        assertEquals("加入书架", text(a, R.id.book_detail_into_bookshelf_tv));

        final RecyclerView like = a.findViewById(R.id.book_detail_like_recyclerView);
        final RecyclerView same = a.findViewById(R.id.book_detail_same_recyclerView);
        // Category 4 holds a single book, so the same-type grid is full at one row, and that row
        // is the book itself.
        Screens.waitIdle(() -> like.getChildCount() == 3 && same.getChildCount() == 1);
        assertEquals("星海拾光", names(same).get(0));
        // "换一批" on "猜你喜欢" brings other books
        final List<String> before = names(like);
        a.findViewById(R.id.book_detail_recommend1_change).performClick();
        // Waits for a different set of names, not just a refilled grid, so a reload returning the
        // same books would time out.
        Screens.waitIdle(() -> like.getChildCount() == 3 && !names(like).equals(before));

        // add to the shelf: the label changes at once, MainActivity stores one row
        a.findViewById(R.id.book_detail_into_bookshelf).performClick();
        // Asserted straight after the click without idling: the label must change synchronously,
        // before the shelf row is written.
        assertEquals("已在书架", text(a, R.id.book_detail_into_bookshelf_tv));
        // The server book has id 1 (checked below on the read intent), so this waits for its
        // single stored row.
        Screens.waitIdle(() -> shelfRows(1) == 1);

        a.findViewById(R.id.book_detail_now_read).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later call sees
        // the catalogue screen rather than ReadActivity again.
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, ((BookModel) read.getParcelableExtra("bookModel")).getBookid());

        // the catalogue gets type 0, the book and the chapters fetched on open
        Screens.waitIdle(() -> {
            // The click is repeated on every poll until the chapter fetch started on open has
            // filled MyApplication.nowChapters.
            a.findViewById(R.id.book_detail_lookList).performClick();
            return !MyApplication.nowChapters.isEmpty();
        });
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(ListContentsActivity.class.getName(), list.getComponent().getClassName());
        // A default of -1 makes a missing "type" extra fail the check instead of passing as 0.
        assertEquals(0, list.getIntExtra("type", -1));
        assertEquals(1, ((BookModel) list.getParcelableExtra("bookModel")).getBookid());

        // tapping a recommended book shows that book in place
        String other = names(like).get(0);
        assertNotEquals("星海拾光", other);
        // No new screen is started here; the same activity must now show the tapped book's name.
        like.getChildAt(0).performClick();
        assertEquals(other, text(a, R.id.book_detail_name));

        // opened again, the book reads as on the shelf
        assertEquals("已在书架", text(open(serverBook()), R.id.book_detail_into_bookshelf_tv));
    }

    @Test
    public void firstSameTypeChangeTapShowsOtherBooks() throws Exception {
        startMain();
        // Gson's lenient parsing accepts the unquoted keys; only bookid 3, sortid 1 and an image
        // are set, and the rest stay at their defaults.
        final BookDetailActivity a = open(new Gson().fromJson("{bookid: 3, sortid: 1, image: 'b03.png'}", BookModel.class));
        final RecyclerView same = a.findViewById(R.id.book_detail_same_recyclerView);
        // Category 1 has enough books to fill all three same-type rows, which the change button
        // then replaces.
        Screens.waitIdle(() -> same.getChildCount() == 3);
        final List<String> before = names(same);
        a.findViewById(R.id.book_detail_recommend2_change).performClick();
        Screens.waitIdle(() -> same.getChildCount() == 3 && !names(same).equals(before));
    }

    @Test
    public void shelfBookIsStoredOnceAndBackBarFollowsScroll() throws Exception {
        startMain();
        BookDetailActivity first = open(serverBook());
        first.findViewById(R.id.book_detail_into_bookshelf).performClick();
        // Two quick taps, yet once the writes settle the wait expects exactly one row for book 1.
        first.findViewById(R.id.book_detail_into_bookshelf).performClick();
        Screens.waitIdle(() -> shelfRows(1) == 1);
        // reopened from a fresh server model, a second tap must not store the book again
        BookDetailActivity again = open(serverBook());
        again.findViewById(R.id.book_detail_into_bookshelf).performClick();
        assertEquals("已在书架", text(again, R.id.book_detail_into_bookshelf_tv));
        // Idle, wait 300 ms for any background write, then idle again, so a late duplicate insert
        // would show in the count below.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shelfRows(1));

        // the back bar turns solid once the page scrolls, and clear again at the top
        MyScrollView scroll = again.findViewById(R.id.book_detail_scrollView);
        View bar = again.findViewById(R.id.book_detail_back_relativeLayout);
        // The scroll listener recolours the bar; the cast assumes its background is a
        // ColorDrawable.
        scroll.scrollTo(0, 200);
        assertEquals(again.getResources().getColor(R.color.gray_2D), ((ColorDrawable) bar.getBackground()).getColor());
        scroll.scrollTo(0, 0);
        assertEquals(again.getResources().getColor(R.color.transparent), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void switchedBookDoesNotHandOnThePreviousChapters() throws Exception {
        startMain();
        final BookDetailActivity a = open(serverBook());
        final RecyclerView like = a.findViewById(R.id.book_detail_like_recyclerView);
        // Waits until both book 1's chapters and the three liked books are present, so the switch
        // below starts from a loaded state.
        Screens.waitIdle(() -> {
            a.findViewById(R.id.book_detail_lookList).performClick();
            return !MyApplication.nowChapters.isEmpty() && like.getChildCount() == 3;
        });
        // Switching books in place must clear the catalogue handed on, not leave the previous
        // book's chapters behind.
        like.getChildAt(0).performClick();
        a.findViewById(R.id.book_detail_lookList).performClick();
        // empty until the new book's catalogue arrives, never book 1's chapters
        for (BookChapterModel chapter : MyApplication.nowChapters) assertNotEquals(1, chapter.getBookid());
    }
}
