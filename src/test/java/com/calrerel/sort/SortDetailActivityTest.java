/*
 * Exercises SortDetailActivity opened from a category tile in MenChannelFragment and from the
 * popularity and new-book buttons in CityFragment, checking titles, row names, paging, the
 * last-page toast and which book a tapped row opens. host places each fragment in a bare
 * AppCompatActivity, and opened replays the intent that host started to build the detail screen.
 * Loads are awaited by polling with waitUntil, and paging is triggered by real touch gestures on
 * the refresh layout through pull. Rows are read only after scrolling the RecyclerView to them,
 * since only bound rows have views.
 */
package com.calrerel.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.activity.SortDetailActivity;
import com.calrerel.ui.fragment.city.CityFragment;
import com.calrerel.ui.fragment.sort.MenChannelFragment;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J5's detail: a category's or a city list's paged books, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SortDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Polls up to 400 rounds, each advancing the main looper's clock 20 ms and sleeping 5 ms of
     * real time so background work can finish: about 8 s of looper time and 2 s of real sleep,
     * after which the assert fails if the condition never held.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The fragment in a plain activity, as its tab shows it. */
    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when the caller looks them
        // up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Opens the SortDetailActivity the host started and waits for its first rows. */
    private static SortDetailActivity opened(AppCompatActivity host, String title, int rows) throws InterruptedException {
        // getNextStartedActivity consumes the oldest recorded intent, so opened calls pair up with
        // the host's clicks in order.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SortDetailActivity.class.getName(), next.getComponent().getClassName());
        SortDetailActivity a = Robolectric.buildActivity(SortDetailActivity.class, next).setup().get();
        assertEquals(title, ((TextView) a.findViewById(R.id.sort_detail_name_tv)).getText().toString());
        waitForRows(a, rows);
        return a;
    }

    private static RecyclerView list(SortDetailActivity a) {
        return a.findViewById(R.id.sort_detail_recyclerView);
    }

    private static void waitForRows(SortDetailActivity a, int rows) throws InterruptedException {
        // Waits for both the expected adapter count and at least one bound child, because row and
        // openedBook need laid-out views.
        waitUntil(() -> list(a).getAdapter().getItemCount() == rows && list(a).getChildCount() > 0);
    }

    /** Scrolls to the given row and returns the book name it shows. */
    private static String row(SortDetailActivity a, int position) {
        RecyclerView list = list(a);
        // Scrolling first makes the layout manager bind the target row; an unbound position gives
        // a null view and the lookup below throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.ranking_common_item_name)).getText().toString();
    }

    /** Scrolls to the end and pulls the list up (load more), or to the top and pulls it down (refresh). */
    private static void pull(SortDetailActivity a, boolean up) {
        // Scrolling to the last row for load more, or the first for refresh, puts the list at the
        // edge where the drag applies.
        row(a, up ? list(a).getAdapter().getItemCount() - 1 : 0);
        View layout = a.findViewById(R.id.sort_detail_refreshLayout);
        // The touch starts 10 px inside the bottom or top edge and moves 200 dp the other way;
        // with density 1, an up pull goes from height minus 10 to height minus 210.
        float x = layout.getWidth() / 2f, y = up ? layout.getHeight() - 10 : 10;
        float far = (up ? -200 : 200) * a.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up share downTime t with rising event times, forming one gesture;
        // the first move covers a quarter of the distance.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + far / 4, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + far, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + far, 0));
    }

    private static String openedBook(SortDetailActivity a, int position) {
        RecyclerView list = list(a);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the bound row starts BookDetailActivity, whose name is read from the BookModel
        // extra the intent carries.
        list.getLayoutManager().findViewByPosition(position).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        return ((BookModel) next.getParcelableExtra("bookModel")).getBookname();
    }

    @Test
    public void categoryOpensItsBooksAndLoadMoreEndsWithTheLastPageToast() throws Exception {
        AppCompatActivity host = host(new MenChannelFragment());
        RecyclerView tiles = host.findViewById(R.id.sort_recyclerView);
        waitUntil(() -> tiles.getChildCount() > 0);
        View fantasy = tiles.getChildAt(0);
        assertEquals("玄幻奇幻", ((TextView) fantasy.findViewById(R.id.sort_name)).getText().toString());
        fantasy.performClick();

        // The category first loads 6 rows; one load more adds a seventh, and the next adds none,
        // shows the last-page toast and leaves 7.
        SortDetailActivity a = opened(host, "玄幻奇幻", 6);
        assertEquals("灵墟纪", row(a, 0));
        assertEquals("九州灯火", row(a, 1));
        pull(a, true);
        waitForRows(a, 7);
        assertEquals("纸鹤传书", row(a, 6));
        pull(a, true);
        waitUntil(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, list(a).getAdapter().getItemCount());
        assertEquals("九州灯火", openedBook(a, 1));
    }

    @Test
    public void refreshAfterTheLastPageReloadsPageOne() throws Exception {
        AppCompatActivity host = host(new MenChannelFragment());
        RecyclerView tiles = host.findViewById(R.id.sort_recyclerView);
        waitUntil(() -> tiles.getChildCount() > 0);
        tiles.getChildAt(0).performClick();
        SortDetailActivity a = opened(host, "玄幻奇幻", 6);
        pull(a, true);
        waitForRows(a, 7);
        // A refresh after the last page goes back to 6 rows that begin with the first page's first
        // book, so paging restarts at page one.
        pull(a, false);
        waitForRows(a, 6);
        assertEquals("灵墟纪", row(a, 0));
    }

    @Test
    public void cityListsPageToTheirLastPageAndOpenTheRightBook() throws Exception {
        AppCompatActivity host = host(new CityFragment());
        host.findViewById(R.id.city_popularity_iv).performClick();
        SortDetailActivity popular = opened(host, "热推人气", 6);
        assertEquals("星海拾光", row(popular, 0));
        assertEquals("九州灯火", row(popular, 5));
        // a refresh of the first page puts the same six rows back instead of adding them again
        pull(popular, false);
        // A positive translation shows the pull moved the list; waiting for it to return to 0
        // ensures the refresh finished before the count is checked.
        assertTrue(list(popular).getTranslationY() > 0);
        waitUntil(() -> list(popular).getTranslationY() == 0);
        assertEquals(6, list(popular).getAdapter().getItemCount());
        assertEquals("星海拾光", row(popular, 0));

        // Popularity pages grow 6, 12, then 17, then the toast: the third page holds 5 rows and a
        // fourth load adds none.
        pull(popular, true);
        waitForRows(popular, 12);
        assertEquals("云间药铺", row(popular, 6));
        assertEquals("运河往事", row(popular, 11));
        // Row 8 lies on the second page, so the opened book must come from the appended data.
        assertEquals("山茶花信", openedBook(popular, 8));
        pull(popular, true);
        waitForRows(popular, 17);
        pull(popular, true);
        waitUntil(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(17, list(popular).getAdapter().getItemCount());

        // The same host opens a second list; opened reads this new intent, and the list starts
        // with different books.
        host.findViewById(R.id.city_newbook_iv).performClick();
        SortDetailActivity newest = opened(host, "优质好书", 6);
        assertEquals("栀子与晚风", row(newest, 0));
        assertEquals("星海拾光", row(newest, 3));
    }

    @Test
    public void withoutASortNeitherRefreshNorLoadMoreCrashes() {
        // Built without an intent, so no sort is set; startLoadMore is called directly because
        // there are no rows to pull past.
        SortDetailActivity a = Robolectric.buildActivity(SortDetailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TwinklingRefreshLayout) a.findViewById(R.id.sort_detail_refreshLayout)).startLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The test passes as long as nothing throws and the list stays empty.
        assertEquals(0, list(a).getAdapter().getItemCount());
    }

    @Test
    public void loadMoreReportsTheAppendedRowsAsInserted() throws Exception {
        AppCompatActivity host = host(new CityFragment());
        host.findViewById(R.id.city_popularity_iv).performClick();
        // Each city list appends 6 rows at position 6 on its first load more; the category list
        // appends 1 at position 6.
        loadMoreInserts(opened(host, "热推人气", 6), 6, 6);
        host.findViewById(R.id.city_newbook_iv).performClick();
        loadMoreInserts(opened(host, "优质好书", 6), 6, 6);
        AppCompatActivity sorts = host(new MenChannelFragment());
        RecyclerView tiles = sorts.findViewById(R.id.sort_recyclerView);
        waitUntil(() -> tiles.getChildCount() > 0);
        tiles.getChildAt(0).performClick();
        loadMoreInserts(opened(sorts, "玄幻奇幻", 6), 6, 1);
    }

    /**
     * Registers an observer before pulling and records insert and range-change notices; exactly
     * one insert of count rows at from must arrive, so a range change fails the equality check,
     * and a full notifyDataSetChanged, which records nothing here, leaves the wait to fail.
     */
    private static void loadMoreInserts(SortDetailActivity a, int from, int count) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        list(a).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int n) {
                seen.add("inserted " + start + "+" + n);
            }

            @Override
            public void onItemRangeChanged(int start, int n) {
                seen.add("changed " + start + "+" + n);
            }
        });
        pull(a, true);
        waitUntil(() -> !seen.isEmpty());
        assertEquals(Collections.singletonList("inserted " + from + "+" + count), seen);
    }
}
