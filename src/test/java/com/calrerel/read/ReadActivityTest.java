/*
 * Robolectric tests for ReadActivity covering online books from the test server, the reader's
 * settings, and local text files. Each test saves a BookShelfDB row and builds a BookModel from it
 * as the shelf would. It starts the activity with that model in an Intent, then runs the main
 * looper until the PageLoader reports status 2, the status the tests expect once a page is ready.
 * Tests drive the reader with synthetic touches on the PageView, button clicks, EventBus posts and
 * key events. They then check loader positions, window attributes, a drawn pixel, toasts and
 * database rows. The TestServer, the ReadSettingManager singleton and the static MyApplication
 * flags are shared across tests, so each is started once or put back afterwards.
 */
package com.calrerel.read;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.main.Screens;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.db.BookChapterDB;
import com.calrerel.db.BookMarkDB;
import com.calrerel.db.BookReadDB;
import com.calrerel.db.BookReadDB_Table;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.event.ListContentEvent;
import com.calrerel.event.PageLoaderErrorEvent;
import com.calrerel.event.PageLoaderRefreshEvent;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.view.page.PageLoader;
import com.calrerel.ui.view.page.PageMode;
import com.calrerel.ui.view.page.PageStyle;
import com.calrerel.ui.view.page.PageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reader: online book (J9), its settings (J10) and a local text file (J15). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReadActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test in the class, so the online books opened below have an
        // endpoint to request their catalogue and chapters from.
        TestServer.start();
    }

    /** The settings live in a singleton that outlives each test's application: put back the defaults. */
    @After
    public void resetSettings() {
        ReadSettingManager m = ReadSettingManager.getInstance();
        // These values undo what the tests change: j10 enlarges the text ten steps, picks BG_2,
        // page mode NONE, volume turning and full screen; another test turns on left-right turning
        // and rest reminders.
        m.setTextSize(55);
        m.setPageStyle(PageStyle.BG_0);
        m.setSharedReadWhich(0);
        m.setPageMode(PageMode.SIMULATION);
        m.setSharedReadPageWhich(1);
        m.setVolumeTurnPage(false);
        m.setFullScreen(false);
        m.setSharedReadEyes(false);
        m.setNightMode(false);
        m.setSharedReadLeftRight(false);
        m.setSharedReadScreenSaver(0);
        m.setSharedReadRestTime(0);
        // The static flags are cleared as well as the stored settings, because j10 switches eye
        // protection on and night mode on and off during the run.
        MyApplication.isProtectEyes = false;
        MyApplication.isNight = false;
    }

    /** A shelf row for the book, and the model the shelf builds from it. */
    private static BookModel shelfBook(int bookId, String name, String localUrl) {
        BookShelfDB row = new BookShelfDB();
        row.setBookId(bookId);
        row.setBookName(name);
        // A null localUrl marks an online book, so the local flag is derived from it rather than
        // passed separately.
        row.setLocal(localUrl != null);
        row.setLocalUrl(localUrl);
        // The model is read back from the saved row rather than built from the arguments, so a
        // first open goes through the same path as a reopen.
        row.save();
        return fromShelf(bookId, localUrl);
    }

    private static BookModel fromShelf(int bookId, String localUrl) {
        // Online books are looked up by bookId, local ones by path, because the local books here
        // all use bookId 0 and the id would not tell them apart. The row must already exist.
        BookShelfDB row = localUrl == null
                ? SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(bookId)).querySingle()
                : SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.localUrl.eq(localUrl)).querySingle();
        BookModel book = new BookModel();
        book.setBookid(row.getBookId());
        book.setBookname(row.getBookName());
        // Chapter and page carry the saved reading position; after j9 destroys its activity the
        // row holds chapter 1, page 1, and the reopened reader starts there.
        book.setChapter(row.getChapter());
        book.setPageNum(row.getPageNum());
        book.setLocal(row.isLocal());
        book.setLocalUrl(row.getLocalUrl());
        book.setInShelf(true);
        return book;
    }

    private static ActivityController<ReadActivity> open(BookModel book) throws Exception {
        Intent intent = new Intent(MyApplication.getsInstance(), ReadActivity.class).putExtra("bookModel", book);
        // setup() takes the activity through create, start and resume, so the page view has been
        // laid out before the loader is polled.
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        // waitIdle runs queued work without advancing the looper clock, so timed tasks such as the
        // 2-minute screen saver and 45-minute reminder counted in another test do not fire during
        // the wait.
        Screens.waitIdle(() -> loader(c).getPageStatus() == 2);
        return c;
    }

    private static PageView pageView(ActivityController<ReadActivity> c) {
        // Looked up again for each controller, so helpers work on both the first activity and the
        // one reopened after destroy.
        return (PageView) c.get().findViewById(R.id.read_pv_page);
    }

    private static PageLoader loader(ActivityController<ReadActivity> c) {
        return pageView(c).getPageLoader(null, null);
    }

    private static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Down, one move at the midpoint, then up, 0, 10 and 20 ms apart; with equal start and end
        // points this is a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling the main looper lets work posted by the touch handling run, so callers can check
        // the page position straight after.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View v, float fx, float fy) {
        // Fractions of the view's size: 0.9 by 0.5 is the right middle, which the tests treat as
        // next page; 0.1 is the left middle for previous; 0.5 by 0.5 is the centre, which opens or
        // closes the menu.
        float x = v.getWidth() * fx, y = v.getHeight() * fy;
        touch(v, x, y, x, y);
    }

    private static int pixel(View v) {
        // NATIVE graphics mode on the class makes draw produce real pixels; the point at (2, 2)
        // lies in the margin, so it reads the page background rather than text.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(2, 2);
    }

    @Test
    public void j9_onlineBookPagesAndKeepsPosition() throws Exception {
        ActivityController<ReadActivity> c = open(shelfBook(1, "星海拾光", null));
        PageLoader loader = loader(c);
        PageView view = pageView(c);
        // The catalogue for book 1 comes back with three chapters.
        assertEquals(3, loader.getReadingModel().getChapterModels().size());
        // The expected text starts with two ideographic spaces, the paragraph indent, so the page
        // begins at a paragraph rather than with the chapter title.
        assertTrue(loader.getPageString(), loader.getPageString().startsWith("\u3000\u3000木卫三的清晨"));
        tap(view, 0.9f, 0.5f);
        assertEquals(1, loader.getPagePos());
        tap(view, 0.1f, 0.5f);
        assertEquals(0, loader.getPagePos());
        // Loading the next chapter is asynchronous, so the wait checks both that a page is ready
        // and that the chapter index has moved to 1.
        c.get().findViewById(R.id.read_next_chapter).performClick();
        Screens.waitIdle(() -> loader.getPageStatus() == 2 && loader.getChapterPos() == 1);
        assertEquals(0, loader.getPagePos());
        tap(view, 0.9f, 0.5f);
        // Destroying the activity is what writes the position back; the shelf row is checked
        // straight after, the BookReadDB row only once it has appeared.
        c.pause().stop().destroy();

        BookShelfDB row = SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(1)).querySingle();
        assertEquals(1, row.getChapter());
        assertEquals(1, row.getPageNum());
        Screens.waitIdle(() -> SQLite.select().from(BookReadDB.class).where(BookReadDB_Table.bookId.eq(1)).querySingle() != null);
        assertEquals(1, SQLite.select().from(BookReadDB.class).where(BookReadDB_Table.bookId.eq(1)).querySingle().getChapter());
        assertEquals(1, SQLite.select().from(BookReadDB.class).where(BookReadDB_Table.bookId.eq(1)).querySingle().getPageNum());

        ActivityController<ReadActivity> again = open(fromShelf(1, null));
        assertEquals(1, loader(again).getChapterPos());
        assertEquals(1, loader(again).getPagePos());
        // Going back a chapter after the reopen shows that chapter 0 is still reachable from the
        // restored position.
        again.get().findViewById(R.id.read_pre_chapter).performClick();
        Screens.waitIdle(() -> loader(again).getPageStatus() == 2 && loader(again).getChapterPos() == 0);
    }

    private static View dialogView(ActivityController<ReadActivity> c, int openId, String tag) {
        c.get().findViewById(openId).performClick();
        // Idling lets the fragment transaction started by the click commit, so findFragmentByTag
        // finds the dialog.
        ShadowLooper.idleMainLooper();
        return ((android.support.v4.app.DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void dismiss(ActivityController<ReadActivity> c, String tag) {
        ((android.support.v4.app.DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        // Idling commits the removal, so a dialog opened again under the same tag is a new
        // fragment, not the one being dismissed.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void j10_settingsApplyAndPersist() throws Exception {
        ActivityController<ReadActivity> c = open(shelfBook(1, "星海拾光", null));
        PageLoader loader = loader(c);
        PageView view = pageView(c);
        // The length of the first page at the default size is the baseline; a larger text size
        // fits fewer characters on a page.
        int before = loader.getPageString().length();

        View set = dialogView(c, R.id.read_bottom_read_set, "ReadSetDialogFragment");
        // Ten clicks on the plus button raise the text size ten steps.
        for (int i = 0; i < 10; i++) set.findViewById(R.id.read_set_add).performClick();
        int after = loader.getPageString().length();
        assertTrue(before + " -> " + after, after < before);
        set.findViewById(R.id.read_set_rb2).performClick();
        // Choosing the third background redraws the page, and the corner pixel takes BG_2's
        // colour.
        assertEquals(PageStyle.BG_2.getBgColor(), pixel(view));
        set.findViewById(R.id.read_set_eyes).performClick();
        // Eye protection sets the window alpha to 0.8; night mode below sets it to 0.6.
        assertEquals(0.8f, c.get().getWindow().getAttributes().alpha, 0.001f);
        dismiss(c, "ReadSetDialogFragment");
        // the dialog marks the saved background when it opens again
        set = dialogView(c, R.id.read_bottom_read_set, "ReadSetDialogFragment");
        assertEquals(R.id.read_set_rb2, ((android.widget.RadioGroup) set.findViewById(R.id.read_set_rg)).getCheckedRadioButtonId());
        dismiss(c, "ReadSetDialogFragment");

        // A centre tap opens the menu that holds the night and day buttons; the second centre tap
        // closes it again.
        tap(view, 0.5f, 0.5f);
        c.get().findViewById(R.id.read_change_night).performClick();
        assertEquals(Color.parseColor("#111111"), pixel(view));
        assertEquals(0.6f, c.get().getWindow().getAttributes().alpha, 0.001f);
        c.get().findViewById(R.id.read_change_sun).performClick();
        // Switching back to day restores the chosen BG_2 background, not the default.
        assertEquals(PageStyle.BG_2.getBgColor(), pixel(view));
        tap(view, 0.5f, 0.5f);

        View more = dialogView(c, R.id.read_bottom_set, "ReadMoreSetDialogFragment");
        more.findViewById(R.id.read_more_set_rb_none).performClick();
        more.findViewById(R.id.read_more_set_volume).performClick();
        int nav = android.view.WindowInsets.Type.navigationBars();
        // Before full screen the navigation bars are still among the requested visible types;
        // afterwards that bit is clear.
        assertEquals(nav, c.get().getWindow().getInsetsController().getRequestedVisibleTypes() & nav);
        more.findViewById(R.id.read_more_set_fullScreen).performClick();
        assertEquals(0, c.get().getWindow().getInsetsController().getRequestedVisibleTypes() & nav);
        dismiss(c, "ReadMoreSetDialogFragment");
        // No tap has turned a page yet, so page is 0 here and the volume key moves to page 1.
        int page = loader.getPagePos();
        assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(page + 1, loader.getPagePos());
        c.pause().stop().destroy();

        ActivityController<ReadActivity> again = open(fromShelf(1, null));
        assertEquals(page + 1, loader(again).getPagePos());
        tap(pageView(again), 0.1f, 0.5f);
        // A left tap returns to page 0, and its length equals after, the first-page length
        // measured at the enlarged size, which shows the text size was kept.
        assertEquals(after, loader(again).getPageString().length());
        assertEquals(PageStyle.BG_2.getBgColor(), pixel(pageView(again)));
        assertEquals(PageMode.NONE, ReadSettingManager.getInstance().getPageMode());
        more = dialogView(again, R.id.read_bottom_set, "ReadMoreSetDialogFragment");
        assertEquals(R.id.read_more_set_rb_none, ((android.widget.RadioGroup) more.findViewById(R.id.read_more_set_rg_pageMode)).getCheckedRadioButtonId());
        dismiss(again, "ReadMoreSetDialogFragment");
        // With page mode NONE a right tap still turns one page, from 0 back to page + 1.
        tap(pageView(again), 0.9f, 0.5f);
        assertEquals(page + 1, loader(again).getPagePos());
    }

    private static boolean screenKeptOn(ActivityController<ReadActivity> c) {
        // Reads the keep-screen-on bit straight from the window's layout flags.
        return (c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void moreSettingsTurnSidesKeepScreenOnAndRemindRest() throws Exception {
        // Set before opening, so the activity reads the left-right setting when it starts.
        ReadSettingManager.getInstance().setSharedReadLeftRight(true);
        ActivityController<ReadActivity> c = open(shelfBook(1, "星海拾光", null));
        PageView view = pageView(c);
        // 左右翻页: the left side turns forward too
        tap(view, 0.1f, 0.5f);
        assertEquals(1, loader(c).getPagePos());
        // 屏保 2 minutes after the last touch; 休息提醒 after 45 minutes
        assertTrue(screenKeptOn(c));
        // Advancing the clock two minutes without a touch lets the screen-saver timeout clear the
        // flag.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertFalse(screenKeptOn(c));
        tap(view, 0.9f, 0.5f);
        assertTrue(screenKeptOn(c));
        // 2 minutes plus these 43 make 45 from opening, so the reminder counts from when reading
        // began, not from the last tap.
        ShadowLooper.idleMainLooper(43, TimeUnit.MINUTES);
        assertEquals("您已阅读很久了，休息一下吧", ShadowToast.getTextOfLatestToast());
        // always on, and a reminder after 90 minutes, counted from when the dialog closes
        View more = dialogView(c, R.id.read_bottom_set, "ReadMoreSetDialogFragment");
        more.findViewById(R.id.read_more_set_rb_saveTime_all).performClick();
        more.findViewById(R.id.read_more_set_rb_restTime_90).performClick();
        dismiss(c, "ReadMoreSetDialogFragment");
        // Clearing earlier toasts lets the count below start from zero.
        ShadowToast.reset();
        // At 89 minutes after the dialog closed nothing is shown, and the screen stays on with the
        // always-on option; the 90th minute brings exactly one toast.
        ShadowLooper.idleMainLooper(89, TimeUnit.MINUTES);
        assertTrue(screenKeptOn(c));
        assertEquals(0, ShadowToast.shownToastCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pageTurnsCrossChaptersAndScrollModeSwipes() throws Exception {
        ActivityController<ReadActivity> c = open(shelfBook(1, "星海拾光", null));
        PageLoader loader = loader(c);
        PageView view = pageView(c);
        // turning past the last page enters the next chapter; turning back lands on the last page
        int last = -1;
        // Keeps turning right until the chapter changes; last holds the page index of chapter 0's
        // final page.
        while (loader.getChapterPos() == 0) {
            last = loader.getPagePos();
            tap(view, 0.9f, 0.5f);
        }
        // Chapter 0 must span several pages for the turn-back check to mean anything.
        assertTrue(last > 0);
        Screens.waitIdle(() -> loader.getPageStatus() == 2);
        assertEquals(0, loader.getPagePos());
        // Chapter 0 is already loaded, so turning back is checked without waiting, and it lands on
        // that chapter's final page.
        tap(view, 0.1f, 0.5f);
        assertEquals(0, loader.getChapterPos());
        assertEquals(last, loader.getPagePos());
        // nothing before the first page of the first chapter
        c.get().findViewById(R.id.read_pre_chapter).performClick();
        EventBus.getDefault().post(new ListContentEvent(0, 0));
        assertEquals(0, loader.getPagePos());
        assertFalse(loader.skipToPrePage());
        // scroll mode turns by vertical swipes; a swipe that comes back is cancelled
        loader.setPageMode(PageMode.SCROLL);
        int h = view.getHeight(), w = view.getWidth();
        // An upward swipe from 80% to 20% of the height turns forward one page in scroll mode.
        touch(view, w / 2f, h * 0.8f, w / 2f, h * 0.2f);
        assertEquals(1, loader.getPagePos());
        long t = SystemClock.uptimeMillis();
        // This swipe starts at 50%, moves up to 20% and is released at 70%, below its start, so
        // the turn is cancelled and the page stays at 1.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2f, h * 0.5f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w / 2f, h * 0.2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w / 2f, h * 0.7f, 0));
        assertEquals(1, loader.getPagePos());
        // A downward swipe from 20% to 80% turns back to page 0.
        touch(view, w / 2f, h * 0.2f, w / 2f, h * 0.8f);
        assertEquals(0, loader.getPagePos());
        // a jump to a chapter index equal to the catalogue size is refused with a toast
        EventBus.getDefault().post(new ListContentEvent(3, 0));
        assertEquals("正在获取最新章节", ShadowToast.getTextOfLatestToast());
        assertEquals(0, loader.getChapterPos());
        EventBus.getDefault().post(new ListContentEvent(2, 0));
        Screens.waitIdle(() -> loader.getPageStatus() == 2 && loader.getChapterPos() == 2);
    }

    @Test
    public void offlineChapterShowsErrorAndCentreTapRetries() throws Exception {
        // A first open with the network fetches and saves book 2's chapters; its files are then
        // removed so a reopen without network has nothing to show.
        ActivityController<ReadActivity> first = open(shelfBook(2, "book2", null));
        first.pause().stop().destroy();
        deleteDir(new File(Msgs.bookPath + "/2"));
        MyApplication.isNet = false;
        try {
            Intent intent = new Intent(MyApplication.getsInstance(), ReadActivity.class).putExtra("bookModel", fromShelf(2, null));
            ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class, intent).setup();
            // With the network flag off, one idle pass is enough for the error status 3 to appear.
            ShadowLooper.idleMainLooper();
            assertEquals(3, loader(c).getPageStatus());
            MyApplication.isNet = true;
            // A centre tap on the error page retries the chapter, and with the network back it
            // loads.
            tap(pageView(c), 0.5f, 0.5f);
            Screens.waitIdle(() -> loader(c).getPageStatus() == 2);
            assertTrue(loader(c).getPageString().length() > 0);
        } finally {
            // The flag is static and outlives the test, so it is put back even when an assertion
            // fails.
            MyApplication.isNet = true;
        }
    }

    private static void deleteDir(File dir) {
        // Only direct entries are removed before the directory; listFiles returns null when the
        // directory is missing, and File.delete reports failure by returning false rather than
        // throwing.
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dir.delete();
    }

    @Test
    public void j15_localTextFileOpensAndPages() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "novel.txt");
        StringBuilder text = new StringBuilder("第一章 开始\n");
        // Forty paragraphs fill more than one page of chapter 1, while chapter 2 has a single
        // paragraph.
        for (int i = 0; i < 40; i++) text.append("\u3000\u3000这是第一章的第").append(i).append("段，讲的是一个很长很长的故事。\n");
        text.append("第二章 结束\n\u3000\u3000第二章只有一段。\n");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();

        ActivityController<ReadActivity> c = open(shelfBook(0, "novel", file.getPath()));
        PageLoader loader = loader(c);
        // The file is split into chapters at its heading lines, and each heading becomes the
        // chapter name.
        assertEquals(2, loader.getReadingModel().getChapterModels().size());
        assertEquals("第二章 结束", loader.getReadingModel().getChapterModels().get(1).getChaptername());
        assertTrue(loader.getPageString().startsWith("\u3000\u3000这是第一章的第0段"));
        tap(pageView(c), 0.9f, 0.5f);
        assertEquals(1, loader.getPagePos());
        // A local chapter is read from the file, so the change is checked straight away without
        // waiting.
        c.get().findViewById(R.id.read_next_chapter).performClick();
        assertEquals(1, loader.getChapterPos());
        assertTrue(loader.getPageString().contains("第二章只有一段"));
        // a second bookmark on the same page of a local book is refused
        c.get().findViewById(R.id.read_tv_mark).performClick();
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
        c.get().findViewById(R.id.read_tv_mark).performClick();
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        // The refused second bookmark adds no row: the table holds one.
        assertEquals(1, SQLite.select().from(BookMarkDB.class).queryList().size());
        c.pause().stop().destroy();

        // Reopening by path finds the local row and resumes in chapter 1.
        ActivityController<ReadActivity> again = open(fromShelf(0, file.getPath()));
        assertEquals(1, loader(again).getChapterPos());
    }

    /**
     * Lenient JSON that Gson accepts; %d01 appends 01 to the book id, so book 99 gets chapter id
     * 9901 and book 1 gets 101.
     */
    private static final String ONE_CHAPTER = "[{bookid: %d, chapterid: %d01, chaptername: 'x'}]";

    /**
     * The book's catalogue is stored, but its request and the chapter's content request fail: the
     * reader shows the error, and again after a centre tap has reopened the chapter (status 1).
     */
    private static void catalogueAndChapterFail(int bookId) throws Exception {
        BookChapterDB row = new BookChapterDB();
        row.setBookId(bookId);
        // Saving the catalogue gives the reader a chapter to open even when the catalogue request
        // fails.
        row.setChapters(String.format(ONE_CHAPTER, bookId, bookId));
        row.save();
        Intent intent = new Intent(MyApplication.getsInstance(), ReadActivity.class).putExtra("bookModel", shelfBook(bookId, "gone", null));
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        Screens.waitIdle(() -> loader(c).getPageStatus() == 3);
        View v = pageView(c);
        long t = SystemClock.uptimeMillis();
        // Dispatched directly, without the touch helper's idle, so status 1 can be seen before the
        // retried request fails again.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        assertEquals(1, loader(c).getPageStatus());
        Screens.waitIdle(() -> loader(c).getPageStatus() == 3);
        c.pause().stop().destroy();
    }

    @Test
    public void unknownBookShowsErrorForCatalogueAndChapter() throws Exception {
        // Uses id 99, which gives chapter id 9901 in the stored catalogue.
        catalogueAndChapterFail(99);
    }

    /** A sandbox of its own, so Msgs reads the closed port set here. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void closedPortShowsErrorForCatalogueAndChapter() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The previous values are kept so they can be put back for later tests.
        String host = System.getProperty("novel.host"), old = System.getProperty("novel.port");
        System.setProperty("novel.host", "127.0.0.1");
        System.setProperty("novel.port", String.valueOf(port));
        try {
            // Checks that Msgs picked up the port set here before relying on requests failing.
            assertEquals(port, Msgs.WEB_SERVER_PORT);
            catalogueAndChapterFail(1);
        } finally {
            System.setProperty("novel.host", host);
            System.setProperty("novel.port", old);
        }
    }

    @Test
    public void seekBarIsEnabledOnceTheCatalogueArrives() throws Exception {
        // Without network the catalogue is not fetched, so the seek bar starts disabled.
        MyApplication.isNet = false;
        try {
            Intent intent = new Intent(MyApplication.getsInstance(), ReadActivity.class).putExtra("bookModel", shelfBook(1, "星海拾光", null));
            ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class, intent).setup();
            View seek = c.get().findViewById(R.id.read_chapter_progress);
            // The first centre tap opens the menu and the second closes it; the third opens it
            // again after the catalogue has been set.
            tap(pageView(c), 0.5f, 0.5f);
            assertFalse(seek.isEnabled());
            tap(pageView(c), 0.5f, 0.5f);
            List<BookChapterModel> chapters = new Gson().fromJson("[{bookid: 1, chapterid: 101}, {bookid: 1, chapterid: 102}]",
                    new TypeToken<List<BookChapterModel>>() {}.getType());
            // The two chapters are set on the model directly, and the refresh event tells the
            // reader to update from it.
            loader(c).getReadingModel().setChapterModels(chapters);
            EventBus.getDefault().post(new PageLoaderRefreshEvent(false));
            tap(pageView(c), 0.5f, 0.5f);
            assertTrue(seek.isEnabled());
            c.pause().stop().destroy();
        } finally {
            MyApplication.isNet = true;
        }
    }

    /** An error for another chapter (posted here) while a page shows; a local book shows it without a reply. */
    @Test
    public void failedRequestLeavesTheShownPage() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "shown.txt");
        FileOutputStream out = new FileOutputStream(file);
        // A one-chapter local file, so the book opens without any request.
        out.write("第一章 开始\n\u3000\u3000一段。\n".getBytes("UTF-8"));
        out.close();
        ActivityController<ReadActivity> c = open(shelfBook(0, "shown", file.getPath()));
        // An error event posted while a page is shown leaves the status at 2.
        EventBus.getDefault().post(new PageLoaderErrorEvent(true));
        assertEquals(2, loader(c).getPageStatus());
    }
}
