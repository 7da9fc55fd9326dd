/*
 * Runs the catalogue screen, the reader and the bookmark list against the test server, with a
 * fixed screen size so the lists lay out real rows. Screens are chained by taking the intent the
 * previous activity started and building the next activity from it. Shared app state is used
 * directly. MyApplication.nowChapters holds the catalogue handed to the reader.
 * MyApplication.isNet switches between online and offline and is put back in finally blocks.
 * Chapter files and DBFlow rows are read and written directly to set up and check each case.
 */
package com.calrerel.catalogue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.main.Screens;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookChapterDB;
import com.calrerel.db.BookMarkDB;
import com.calrerel.db.BookMarkDB_Table;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.activity.ListContentsActivity;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.view.page.PageLoader;
import com.calrerel.ui.view.page.PageView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue and bookmarks (J11) and caching chapters from the reader (J12). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ListContentsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Only id, name and cover are set, so the chapter index stays at its default unless a caller
     * sets it.
     */
    private static BookModel book(int id, String name) {
        BookModel book = new BookModel();
        book.setBookid(id);
        book.setBookname(name);
        book.setImage("b0" + id + ".png");
        return book;
    }

    /** Starts the activity the given one asked for, as the system would. */
    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        // Takes the intent the activity started and checks that it targets the expected class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The catalogue once the server's list is shown (the refresh has ended). */
    private static ListView catalogue(ListContentsActivity a) throws Exception {
        ListView list = a.findViewById(R.id.list_listView);
        // The three conditions are checked together; every catalogue reached through this helper
        // must show exactly three chapters.
        Screens.waitIdle(() -> list.getTranslationY() == 0 && "共3章".equals(text(a, R.id.list_sum_chapter)) && list.getChildCount() == 3);
        return list;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.list_chapter_item_name)).getText().toString();
    }

    private static RecyclerView marks(ListContentsActivity a, int rows) throws Exception {
        // Switches to the bookmark tab. The RecyclerView may not exist until the tab has loaded,
        // hence the null check.
        a.findViewById(R.id.list_contents_tab_mark).performClick();
        Screens.waitIdle(() -> a.findViewById(R.id.mark_recyclerView) != null
                && ((RecyclerView) a.findViewById(R.id.mark_recyclerView)).getChildCount() == rows);
        return a.findViewById(R.id.mark_recyclerView);
    }

    private static ActivityController<ReadActivity> read(Intent intent) throws Exception {
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        // Returns only once the loader reports status 2. Status 3 is the error page in the caching
        // test.
        Screens.waitIdle(() -> loader(c).getPageStatus() == 2);
        return c;
    }

    private static PageLoader loader(ActivityController<ReadActivity> c) {
        return ((PageView) c.get().findViewById(R.id.read_pv_page)).getPageLoader(null, null);
    }

    private static int chapterId(PageLoader loader) {
        // The id of the chapter at the loader's current position; for example, position 2 of book
        // 6 gives 603.
        return loader.getReadingModel().getChapterModels().get(loader.getChapterPos()).getChapterid();
    }

    private static void confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the latest dialog is the bookmark deletion prompt before pressing the given
        // button.
        assertEquals("是否删除本条书签", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void j11_catalogueAndBookmarks() throws Exception {
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(MyApplication.getsInstance(), BookDetailActivity.class).putExtra("bookModel", book(5, "九州灯火"))).setup().get();
        // Opens the catalogue of book 5 from its detail screen.
        detail.findViewById(R.id.book_detail_lookList).performClick();
        ListContentsActivity fromDetail = follow(detail, ListContentsActivity.class);
        ListView list = catalogue(fromDetail);
        assertEquals("九州灯火", text(fromDetail, R.id.list_name));
        assertEquals("第一章 灯火渡", row(list, 0));
        // Toggling the order relabels it and reverses the rows, so row 0 now shows the third
        // chapter.
        fromDetail.findViewById(R.id.list_change_order).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("正序", text(fromDetail, R.id.list_order_tv));
        assertEquals("第三章 山河图", row(list, 0));
        list.getChildAt(0).performClick();
        // Tapping a row closes the catalogue.
        assertTrue(fromDetail.isFinishing());
        // the catalogue handed to the reader keeps its order
        assertEquals(501, MyApplication.nowChapters.get(0).getChapterid());
        // the reader opens at the tapped chapter
        ActivityController<ReadActivity> reader = read(shadowOf(fromDetail).getNextStartedActivity());
        PageLoader loader = loader(reader);
        // Row 0 of the reversed list of three is index 3-1-0 = 2, so the reader opens at position
        // 2.
        assertEquals(2, loader.getChapterPos());
        assertTrue(loader.getPageString(), loader.getPageString().contains("天亮的时候"));

        // from the reader, a tapped chapter is jumped to
        reader.get().findViewById(R.id.read_bottom_list).performClick();
        ListContentsActivity fromReader = follow(reader.get(), ListContentsActivity.class);
        // A catalogue opened from the reader is in default order, so row 0 is position 0.
        catalogue(fromReader).getChildAt(0).performClick();
        Screens.waitIdle(() -> loader.getPageStatus() == 2 && loader.getChapterPos() == 0);
        assertTrue(fromReader.isFinishing());

        reader.get().findViewById(R.id.read_tv_mark).performClick();
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
        reader.get().findViewById(R.id.read_tv_mark).performClick();
        // A second tap on the same page reports the bookmark as already there.
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        // Moving to chapter 1 means the bookmark list is opened from a chapter other than the
        // marked one.
        reader.get().findViewById(R.id.read_next_chapter).performClick();
        Screens.waitIdle(() -> loader.getPageStatus() == 2 && loader.getChapterPos() == 1);

        // the bookmark is listed; a long press deletes it once confirmed
        reader.get().findViewById(R.id.read_bottom_list).performClick();
        ListContentsActivity bookmarks = follow(reader.get(), ListContentsActivity.class);
        RecyclerView rows = marks(bookmarks, 1);
        // The one bookmark names the chapter where it was added.
        assertEquals("第一章 灯火渡", ((TextView) rows.getChildAt(0).findViewById(R.id.mark_item_chapter)).getText().toString());
        rows.getChildAt(0).performLongClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.mark_empty).getVisibility());
        // Deleting the bookmark also removes its database row for book 5.
        assertEquals(0, SQLite.select().from(BookMarkDB.class).where(BookMarkDB_Table.bookId.eq(5)).queryList().size());
    }

    @Test
    public void bookmarkFromReaderOpensItsPage() throws Exception {
        ActivityController<ReadActivity> reader = readAt(1, 0);
        PageLoader loader = loader(reader);
        // Moves to page 1 of chapter 0 before marking, so the jump back has a page to check.
        loader.skipToNextPage();
        reader.get().findViewById(R.id.read_tv_mark).performClick();
        reader.get().findViewById(R.id.read_next_chapter).performClick();
        Screens.waitIdle(() -> loader.getPageStatus() == 2 && loader.getChapterPos() == 1);
        reader.get().findViewById(R.id.read_bottom_list).performClick();
        // Tapping the bookmark makes the same reader jump back, not a new one.
        marks(follow(reader.get(), ListContentsActivity.class), 1).getChildAt(0).performClick();
        Screens.waitIdle(() -> loader.getPageStatus() == 2 && loader.getChapterPos() == 0);
        assertEquals(1, loader.getPagePos());
    }

    private static File chapterFile(int bookId, int chapterId) {
        // For example, book 6 chapter 601 is bookPath/6/601.bb.
        return new File(Msgs.bookPath + "/" + bookId + "/" + chapterId + ".bb");
    }

    /** Files left by other tests in this JVM (the folder outlives a test) are removed. */
    private static void noFiles(int bookId) {
        // Chapter ids are bookId*100 plus 1 to 3; book 6 gives 601, 602 and 603.
        for (int i = 1; i <= 3; i++) chapterFile(bookId, bookId * 100 + i).delete();
    }

    private static void cache(ActivityController<ReadActivity> reader, int button) {
        reader.get().findViewById(R.id.read_bottom_cache).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog fragment is found by its tag once the idle has shown it; its view holds the
        // option buttons.
        DialogFragment dialog = (DialogFragment) reader.get().getSupportFragmentManager().findFragmentByTag("ReadCacheDialogFragment");
        dialog.getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ActivityController<ReadActivity> readAt(int bookId, int chapter) throws Exception {
        return read(readIntent(bookId, chapter));
    }

    private static Intent readIntent(int bookId, int chapter) {
        BookModel book = book(bookId, "book" + bookId);
        // The chapter index is zero-based; readAt(6, 2) opens chapter 603.
        book.setChapter(chapter);
        return new Intent(MyApplication.getsInstance(), ReadActivity.class).putExtra("bookModel", book);
    }

    @Test
    public void j12_cacheChaptersFromReader() throws Exception {
        noFiles(6);
        ActivityController<ReadActivity> reader = readAt(6, 0);
        cache(reader, R.id.read_cache_all);
        // The toast comes right after the tap, but the files are written later, hence the wait
        // below.
        assertEquals("缓存成功", ShadowToast.getTextOfLatestToast());
        Screens.waitIdle(() -> chapterFile(6, 601).length() > 0 && chapterFile(6, 602).length() > 0 && chapterFile(6, 603).length() > 0);
        // The shelf row of book 6 must be flagged as cached.
        assertTrue(SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(6)).querySingle().isCache);
        reader.pause().stop().destroy();

        // without the server the cached chapters open from their files
        MyApplication.isNet = false;
        try {
            // Index 2 maps to chapter 603, read here from its file.
            ActivityController<ReadActivity> offline = readAt(6, 2);
            assertEquals(603, chapterId(loader(offline)));
            assertTrue(loader(offline).getPageString().length() > 0);
        } finally {
            MyApplication.isNet = true;
        }
    }

    @Test
    public void cachingAtTheLastChapterKeepsItAndFailsOffline() throws Exception {
        // a book whose catalogue is stored but whose last chapter was never fetched: the reader,
        // opened there offline, shows the error page and fetches nothing itself
        BookChapterDB catalogue = new BookChapterDB();
        catalogue.setBookId(9);
        // The stored catalogue lists three chapter ids, while noFiles below makes sure no chapter
        // file exists.
        catalogue.setChapters("[{\"bookid\":9,\"chapterid\":901},{\"bookid\":9,\"chapterid\":902},{\"bookid\":9,\"chapterid\":903}]");
        catalogue.save();
        noFiles(9);
        MyApplication.isNet = false;
        try {
            ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, readIntent(9, 2)).setup();
            Screens.waitIdle(() -> loader(reader).getPageStatus() == 3);
            // The network is turned back on only for caching; the reader is already showing the
            // error page.
            MyApplication.isNet = true;
            // This option caches from the current chapter onward, so at index 2 of three only 903
            // is written.
            cache(reader, R.id.read_cache_below_all);
            Screens.waitIdle(() -> chapterFile(9, 903).length() > 0);
            // 901 lies before the current chapter and is not fetched.
            assertFalse(chapterFile(9, 901).exists());
            MyApplication.isNet = false;
            cache(reader, R.id.read_cache_all);
            // With the network off, caching all fails at once with this toast.
            assertEquals("缓存失败", ShadowToast.getTextOfLatestToast());
        } finally {
            MyApplication.isNet = true;
        }
    }

    @Test
    public void catalogueOrderAfterRefreshAndFailedCatalogue() throws Exception {
        MyApplication.nowChapters = new ArrayList<>();
        ListContentsActivity a = Robolectric.buildActivity(ListContentsActivity.class,
                new Intent(MyApplication.getsInstance(), ListContentsActivity.class)
                        .putExtra("type", 0).putExtra("bookModel", book(7, "栀子与晚风"))).setup().get();
        ListView list = catalogue(a);
        a.findViewById(R.id.list_change_order).performClick();
        ShadowLooper.idleMainLooper();
        // a pull to refresh loads the list again and keeps the chosen order; rows still map to
        // their own chapters
        List<BookChapterModel> before = MyApplication.nowChapters;
        View pull = a.findViewById(R.id.list_twinklingRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // Down at y=50, moves to 300 and 700, and up, all within 30 ms of event time: a drag long
        // enough to start a refresh. The list moving down shows that it started.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(list.getTranslationY() > 0);
        // Waits for the refresh to end with three rows again.
        catalogue(a);
        // A new list object means the chapters were loaded again rather than kept.
        assertTrue(MyApplication.nowChapters != before);
        assertEquals("正序", text(a, R.id.list_order_tv));
        assertTrue(row(list, 0).startsWith("第三章"));
        // nowChapters stays in ascending order, with 701 first, while the rows are reversed.
        assertEquals(701, MyApplication.nowChapters.get(0).getChapterid());
        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // Row 0 shows the third chapter, so the intent carries index 2 and chapter id 703, the
        // row's own chapter.
        assertEquals(2, ((BookModel) open.getParcelableExtra("bookModel")).getChapter());
        assertEquals(703, ((BookChapterModel) open.getParcelableExtra("bookChapterModel")).getChapterid());

        // a book the server does not know
        MyApplication.nowChapters = new ArrayList<>();
        ListContentsActivity unknown = Robolectric.buildActivity(ListContentsActivity.class,
                new Intent(MyApplication.getsInstance(), ListContentsActivity.class)
                        .putExtra("type", 0).putExtra("bookModel", book(99, "无"))).setup().get();
        Screens.waitIdle(() -> "获取目录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed catalogue leaves the list with no items.
        assertEquals(0, ((ListView) unknown.findViewById(R.id.list_listView)).getCount());
    }

    private static void mark(int bookId, int page, String lastString) {
        BookMarkDB row = new BookMarkDB();
        row.setBookId(bookId);
        row.setChapterName("第二章 夜风");
        // The position becomes the chapter index a bookmark opens, as opened.getChapter() below
        // shows.
        row.setPosition(1);
        row.setPageNum(page);
        row.setLastString(lastString);
        row.insert();
    }

    @Test
    public void bookmarksFromDetailOpenTheirPageAndDeleteOnlyTheirRow() throws Exception {
        // Two bookmarks for book 8 in the same chapter that differ only in page and text.
        mark(8, 0, "first page");
        mark(8, 2, "third page");
        Intent intent = new Intent(MyApplication.getsInstance(), ListContentsActivity.class)
                .putExtra("type", 0).putExtra("bookModel", book(8, "云间药铺"));
        ListContentsActivity a = Robolectric.buildActivity(ListContentsActivity.class, intent).setup().get();
        RecyclerView rows = marks(a, 2);
        // cancel keeps the bookmark; confirm removes only the pressed one
        rows.getChildAt(0).performLongClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves both bookmarks.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performLongClick();
        // Confirming on row 0 removes the first-page bookmark only, leaving the third-page one as
        // the sole row.
        confirm(DialogInterface.BUTTON_POSITIVE);
        Screens.waitIdle(() -> rows.getChildCount() == 1);
        assertEquals(1, SQLite.select().from(BookMarkDB.class).where(BookMarkDB_Table.bookId.eq(8)).queryList().size());
        assertEquals("third page", ((TextView) rows.getChildAt(0).findViewById(R.id.mark_item_content)).getText().toString());
        // from the detail screen a bookmark opens the reader at its chapter and page
        rows.getChildAt(0).performClick();
        BookModel opened = shadowOf(a).getNextStartedActivity().getParcelableExtra("bookModel");
        // The chapter comes from the bookmark's position (1) and the page from its pageNum (2).
        assertEquals(1, opened.getChapter());
        assertEquals(2, opened.getPageNum());
        assertTrue(a.isFinishing());
    }

    @Test
    public void localBookCatalogueFromReaderListsItsOwnChapters() throws Exception {
        File file = new File(Msgs.filePath, "local.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Two headings, each followed by a paragraph indented with two U+3000 spaces, so the file
        // splits into two chapters.
        out.write("第一章 开始\n\u3000\u3000第一段。\n第二章 结束\n\u3000\u3000第二段。\n".getBytes("UTF-8"));
        out.close();
        BookModel local = book(0, "local");
        // setLocal and setLocalUrl make the reader read this file instead of asking the server.
        local.setLocal(true);
        local.setLocalUrl(file.getPath());
        ActivityController<ReadActivity> reader = read(new Intent(MyApplication.getsInstance(), ReadActivity.class).putExtra("bookModel", local));
        // Moves to the second chapter, so the catalogue's current row is not the first one.
        reader.get().findViewById(R.id.read_next_chapter).performClick();
        reader.get().findViewById(R.id.read_bottom_list).performClick();
        ListContentsActivity a = follow(reader.get(), ListContentsActivity.class);
        ListView list = a.findViewById(R.id.list_listView);
        Screens.waitIdle(() -> list.getChildCount() == 2);
        assertEquals("本地书籍", text(a, R.id.list_name));
        assertEquals("第二章 结束", row(list, 1));
        // the chapter being read is marked
        int red = a.getResources().getColor(R.color.red);
        // Only the row of the chapter being read is drawn in red.
        assertEquals(red, ((TextView) list.getChildAt(1).findViewById(R.id.list_chapter_item_name)).getCurrentTextColor());
        assertTrue(red != ((TextView) list.getChildAt(0).findViewById(R.id.list_chapter_item_name)).getCurrentTextColor());
        list.getChildAt(0).performClick();
        // Tapping row 0 moves the existing reader back to chapter 0.
        Screens.waitIdle(() -> loader(reader).getChapterPos() == 0);
    }

    @Test
    public void catalogueWithoutABookRefreshesToNothing() throws Exception {
        // No bookModel extra is given.
        ListContentsActivity a = Robolectric.buildActivity(ListContentsActivity.class,
                new Intent(MyApplication.getsInstance(), ListContentsActivity.class).putExtra("type", 0)).setup().get();
        assertEquals("暂无数据", text(a, R.id.list_name));
        ((com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout) a.findViewById(R.id.list_twinklingRefreshLayout)).startRefresh();
        // The refresh is started directly rather than by a drag. After the idle the list must be
        // back at translation 0 with nothing loaded.
        ShadowLooper.idleMainLooper();
        assertEquals(0f, a.findViewById(R.id.list_listView).getTranslationY(), 0f);
    }
}
