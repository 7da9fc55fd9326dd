/*
 * Runs MainActivity's five bottom tabs (shelf, city, categories, rankings and profile), plus its
 * return-from-background splash, under Robolectric against the local TestServer. Checks cover the
 * rows loaded, the screens started, and the popups and dialogs shown. MyApplication and
 * ReadSettingManager hold static flags that outlive a test, so freshState resets them before and
 * after each test, and close tears the controller down. Some tests reach into TestServer by
 * reflection. Holding its lock keeps every reply waiting, so the activity can be destroyed while
 * calls are pending. Removing endpoints makes the server answer a different state. Asynchronous
 * results are awaited with Screens.waitFor.
 */
package com.calrerel.main;

import static com.calrerel.main.Screens.tap;
import static com.calrerel.main.Screens.texts;
import static com.calrerel.main.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.ad.SplashActivity;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.common.SharedPre;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.event.ShelfIntoEvent;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.sort.SortModel;
import com.calrerel.ui.adapter.bookshelf.BookShelListAdapter;
import com.calrerel.ui.adapter.bookshelf.BookShelfCoverAdapter;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.activity.BookShelfSetActivity;
import com.calrerel.ui.activity.CacheSetActivity;
import com.calrerel.ui.activity.LocalActivity;
import com.calrerel.ui.activity.LoginActivity;
import com.calrerel.ui.activity.MainActivity;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.activity.ReadHistoryActivity;
import com.calrerel.ui.activity.SearchActivity;
import com.calrerel.ui.activity.SetActivity;
import com.calrerel.ui.activity.SortDetailActivity;
import com.calrerel.ui.fragment.city.CityFragment;
import com.calrerel.ui.fragment.city.HotSearchFragment;
import com.calrerel.ui.fragment.city.QualityBookFragment;
import com.calrerel.ui.fragment.city.TodayCoverFragment;
import com.calrerel.ui.fragment.mine.MineFragment;
import com.calrerel.utils.PropertiesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J2 to J7: the return to the splash and the five tabs of MainActivity, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Stays null until startMain; a test that destroys the activity itself sets it back to null so
     * close skips the teardown.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // The returned port is not kept; serverShelf builds its URL from Msgs.IMG instead.
        TestServer.start();
    }

    @Before
    public void freshState() {
        // Permissions are granted before MainActivity starts, so startup does not stop at a
        // permission request.
        Screens.grantPermissions();
        // These statics persist across tests in one JVM; a login, list mode or night mode left on
        // by one test would change the next test's screens.
        MyApplication.isLogin = false;
        MyApplication.bookShelfModeList = false;
        ReadSettingManager.getInstance().setNightMode(false);
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Resets again after the test, so later test classes also start from these values.
        freshState();
    }

    private void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private void selectTab(int position) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        // Idling lets the fragment transaction behind the tab switch run before the test looks up
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so repeated calls walk through the launches in
        // order and return null when none are left.
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertStarted(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        // The message names the expected screen when nothing was started, which a plain null check
        // would not.
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Keeps only the shown texts found among the candidates, in shown order: texts [A, x, B] with
     * candidates A and B give [A, B].
     */
    private static List<String> names(View view, String... candidates) {
        List<String> shown = new ArrayList<>(texts(view));
        shown.retainAll(Arrays.asList(candidates));
        return shown;
    }

    /**
     * Builds an unsaved row with a fixed author, an empty last chapter and the current time;
     * callers call save() themselves.
     */
    private static BookShelfDB shelfRow(int bookId, String name, String image) {
        BookShelfDB row = new BookShelfDB();
        row.setBookId(bookId);
        row.setBookName(name);
        row.setUrl(image);
        row.setAuthor("作者");
        row.setLastChapter("");
        row.setLastTime(System.currentTimeMillis());
        return row;
    }

    @Test
    @Config(instrumentedPackages = "com.calrerel.common")
    public void returnAfterTenMinutesInBackgroundShowsTheSplash() {
        startMain();
        // Discards whatever startup launched, so the null check below sees only what the return
        // launches.
        nextStarted();
        controller.pause().stop();
        // Nine minutes in the background starts nothing; a second absence of ten minutes must
        // start SplashActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        controller.restart().resume();
        assertNull("back after 9 minutes: no splash", nextStarted());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        controller.restart().resume();
        assertStarted(SplashActivity.class);
    }

    @Test
    public void shelfShowsItsBooksAsCoversThenAsAListAndOpensThem() throws Exception {
        // Rows are saved before MainActivity starts, so the shelf loads them on creation.
        shelfRow(1, "星海拾光", "b01.jpg").save();
        shelfRow(6, "雪落青檐", "b06.jpg").save();
        startMain();
        final RecyclerView shelf = main.findViewById(R.id.bookshelf_recyclerView);
        waitFor(() -> names(shelf, "星海拾光", "雪落青檐").size() == 2);
        // Cover mode lays the shelf out as a grid; list mode, chosen below, switches to a
        // LinearLayoutManager.
        assertEquals(GridLayoutManager.class, shelf.getLayoutManager().getClass());

        main.findViewById(R.id.bookshelf_more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(more.getContentView()).contains("列表模式"));
        more.getContentView().findViewById(R.id.bookshelf_more_change_mode).performClick();
        waitFor(() -> shelf.getLayoutManager().getClass() == LinearLayoutManager.class
                && names(shelf, "星海拾光", "雪落青檐").size() == 2);
        // The choice is persisted in SharedPre under "bookModel".
        assertTrue(SharedPre.getInstance().getBoolean("bookModel", false));

        tap(shelf, "雪落青檐");
        Intent read = nextStarted();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(6, ((BookModel) read.getParcelableExtra("bookModel")).getBookid());

        // items and screens are parallel: menu item i must start screen i.
        int[] items = {R.id.bookshelf_more_into_local, R.id.bookshelf_more_read_history, R.id.bookshelf_more_bookshelf_set};
        List<Class<? extends Activity>> screens = Arrays.asList(LocalActivity.class, ReadHistoryActivity.class, BookShelfSetActivity.class);
        for (int i = 0; i < items.length; i++) {
            main.findViewById(R.id.bookshelf_more).performClick();
            more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Only the first pass checks that the menu now offers cover mode, since list mode was
            // chosen above.
            assertTrue(i > 0 || texts(more.getContentView()).contains("封面模式"));
            more.getContentView().findViewById(items[i]).performClick();
            // Choosing an item must also dismiss the menu.
            assertFalse(more.isShowing());
            assertStarted(screens.get(i));
        }
        main.findViewById(R.id.bookshelf_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bookshelf_more_find_book).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MoreSearchDialogFragment"));
        main.findViewById(R.id.bookshelf_to_search).performClick();
        assertStarted(SearchActivity.class);
    }

    /** The book ids on the server's shelf of this session code. */
    private static String serverShelf() throws Exception {
        // Posts ids=0 with the session code as sn, and returns the reply's "data" as JSON text
        // such as [4], which callers compare as a string.
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url(Msgs.IMG + Msgs.NOVEL_SHELF_ADD)
                .post(new FormBody.Builder().add("ids", "0").add("sn", MyApplication.randomCode).build())
                .build()).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class).get("data").toString();
    }

    /**
     * Only the id and name are set; the shelf events below need nothing more.
     */
    private static BookModel book(int bookid, String name) {
        BookModel book = new BookModel();
        book.setBookid(bookid);
        book.setBookname(name);
        return book;
    }

    @Test
    public void shelfChangesReachTheServerOnlyWhenLoggedIn() throws Exception {
        startMain();
        // Waits until PropertiesUtil.getCode reports true before posting any shelf event.
        waitFor(PropertiesUtil::getCode);
        // Posted while logged out: book 3 is stored locally but never sent, so the server shows
        // only [4] while the local table holds two rows.
        EventBus.getDefault().post(new ShelfIntoEvent(true, book(3, "灵墟纪")));
        MyApplication.isLogin = true;
        EventBus.getDefault().post(new ShelfIntoEvent(true, book(4, "街角修表铺")));
        waitFor(() -> serverShelf().equals("[4]"));
        assertEquals(2, SQLite.select().from(BookShelfDB.class).queryList().size());

        // The removal event clears the book from the server's shelf and deletes its local row.
        EventBus.getDefault().post(new ShelfIntoEvent(false, book(4, "街角修表铺")));
        waitFor(() -> serverShelf().equals("[]"));
        assertNull(SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(4)).querySingle());
    }

    @Test
    public void emptyShelfShowsRecommendationsAndBanner() throws Exception {
        startMain();
        selectTab(0);
        final RecyclerView shelf = main.findViewById(R.id.bookshelf_recyclerView);
        final ViewGroup banner = main.findViewById(R.id.bookshelf_banner);
        // With no saved books the shelf adapter holds 7 items; the first shown text starts with
        // the recommendation prefix, and tapping it opens BookDetailActivity.
        waitFor(() -> shelf.getAdapter().getItemCount() == 7 && shelf.getChildCount() > 0);
        assertTrue(texts(shelf).get(0).startsWith("推荐书籍: "));
        tap(shelf, texts(shelf).get(0));
        assertStarted(BookDetailActivity.class);
        assertTrue(banner.getChildCount() > 0);
    }

    @Test
    public void cityShowsItsListsAndLinks() throws Exception {
        startMain();
        final RecyclerView hot = main.findViewById(R.id.city_hot_recommend_recyclerView);
        final RecyclerView like = main.findViewById(R.id.city_like_recyclerView);
        // The hot grid shows three books and the like list holds its first page of six.
        waitFor(() -> hot.getChildCount() == 3 && like.getAdapter().getItemCount() == 6);
        // The three cover sections, each with its batch of covers.
        int[] ids = {R.id.city_today_fragment, R.id.city_quality_fragment, R.id.city_hot_search_fragment};
        List<Class<?>> types = Arrays.asList(TodayCoverFragment.class, QualityBookFragment.class, HotSearchFragment.class);
        // The city tab sits in R.id.tb; each cover section is one of its child fragments, and its
        // type is checked in the order of ids.
        Fragment city = main.getSupportFragmentManager().findFragmentById(R.id.tb);
        for (int i = 0; i < ids.length; i++) {
            Fragment section = city.getChildFragmentManager().findFragmentById(ids[i]);
            assertTrue(types.get(i).isInstance(section));
            final RecyclerView covers = section.getView().findViewById(R.id.city_cover_common_recyclerView);
            waitFor(() -> covers.getChildCount() > 0);
        }
        assertTrue(texts(main).containsAll(Arrays.asList("今日必读", "品质好书", "本周热搜")));

        // The like list loads its second and third, last, page, then says it is the last.
        final TwinklingRefreshLayout refresh = main.findViewById(R.id.city_refreshLayout);
        refresh.startLoadMore();
        // Pages grow the list from 6 to 12 to 17, so the third page carries five; a fourth request
        // brings only the last-page toast.
        waitFor(() -> like.getAdapter().getItemCount() == 12);
        refresh.startLoadMore();
        waitFor(() -> like.getAdapter().getItemCount() == 17);
        refresh.startLoadMore();
        waitFor(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.city_search_linearLayout).performClick();
        assertStarted(SearchActivity.class);
        main.findViewById(R.id.city_popularity_iv).performClick();
        // These two images start a screen with no component check; only the SortModel name passed
        // along is checked.
        assertEquals("热推人气", ((SortModel) nextStarted().getParcelableExtra("sortModel")).getName());
        main.findViewById(R.id.city_newbook_iv).performClick();
        assertEquals("优质好书", ((SortModel) nextStarted().getParcelableExtra("sortModel")).getName());
        hot.getChildAt(0).performClick();
        assertStarted(BookDetailActivity.class);
    }

    @Test
    public void firstChangeBatchTapShowsOtherBooks() throws Exception {
        startMain();
        // 热门推荐 in the city fragment itself, then the three cover sections.
        Fragment city = main.getSupportFragmentManager().findFragmentById(R.id.tb);
        // 0 stands for the city fragment's own hot grid, which has its own grid and change-button
        // ids; the other three ids are cover sections sharing one layout.
        for (int id : new int[]{0, R.id.city_today_fragment, R.id.city_quality_fragment, R.id.city_hot_search_fragment}) {
            View section = id == 0 ? city.getView() : city.getChildFragmentManager().findFragmentById(id).getView();
            final RecyclerView covers = section.findViewById(id == 0 ? R.id.city_hot_recommend_recyclerView : R.id.city_cover_common_recyclerView);
            waitFor(() -> covers.getChildCount() == 3);
            final List<String> first = texts(covers);
            section.findViewById(id == 0 ? R.id.city_hot_recommend_change : R.id.city_cover_common_change).performClick();
            waitFor(() -> covers.getChildCount() == 3 && !first.equals(texts(covers)));
        }
    }

    @Test
    public void categoriesShowMenAndWomenChannels() throws Exception {
        startMain();
        selectTab(2);
        final View root = main.findViewById(R.id.sort_container);
        // The men's channel shows its four categories; after switching to 女生, only women's
        // categories may be shown.
        waitFor(() -> names(root, "玄幻奇幻", "都市生活", "武侠仙侠", "科幻未来").size() == 4);
        tap(main.getWindow().getDecorView(), "女生");
        waitFor(() -> names(root, "古代言情", "现代言情", "幻想言情").size() == 3);
        assertTrue(names(root, "玄幻奇幻").isEmpty());
        tap(root, "现代言情");
        Intent detail = nextStarted();
        assertEquals(SortDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped category reaches SortDetailActivity with sortid 6.
        assertEquals(6, ((SortModel) detail.getParcelableExtra("sortModel")).getSortid());
    }

    @Test
    public void rankingsListBooksPerRankingAndChannelAndRetryOffline() throws Exception {
        // Set before startup, so the rankings tab first shows the retry text; the network flag is
        // restored before the retry tap.
        MyApplication.isNet = false;
        startMain();
        selectTab(3);
        assertTrue(texts(main).contains("加载失败，点击重试"));
        MyApplication.isNet = true;
        tap(main.getWindow().getDecorView(), "加载失败，点击重试");
        final RecyclerView content = main.findViewById(R.id.ranking_content_recyclerView);
        final String[] men = {"星海拾光", "青岚剑歌", "灵墟纪", "街角修表铺", "九州灯火", "石中火"};
        final String[] women = {"雪落青檐", "栀子与晚风", "云间药铺", "锦书未寄", "山茶花信"};
        // 男生: the men's books of 人气榜, ten on two pages.
        waitFor(() -> content.getAdapter().getItemCount() == 6 && content.getChildCount() > 0 && names(content, men).size() == content.getChildCount());
        assertTrue(texts(main).containsAll(Arrays.asList("人气榜", "推荐榜", "收藏榜", "完结榜", "新书榜")));
        TwinklingRefreshLayout refresh = main.findViewById(R.id.ranking_refreshLayout);
        refresh.startLoadMore();
        // The second page adds four, 6 + 4 = 10; the next request only shows the last-page toast.
        waitFor(() -> content.getAdapter().getItemCount() == 10);
        refresh.startLoadMore();
        waitFor(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));

        tap(main.getWindow().getDecorView(), "女生");
        waitFor(() -> content.getAdapter().getItemCount() == 5 && content.getChildCount() > 0 && names(content, women).size() == content.getChildCount());
        // 完结榜 of the women's channel: the finished ones only.
        tap(main.findViewById(R.id.ranking_item_recyclerView), "完结榜");
        // In the women's channel, 完结榜 keeps just two of its books.
        waitFor(() -> content.getAdapter().getItemCount() == 2 && names(content, women).size() == 2);
        tap(content, "雪落青檐");
        assertStarted(BookDetailActivity.class);
    }

    @Test
    public void profileShowsLoginStateKeepsNightModeAndOpensItsRows() {
        startMain();
        selectTab(4);
        assertTrue(texts(main).containsAll(Arrays.asList("点击登录", "夜间模式")));
        Switch night = main.findViewById(R.id.mine_to_night_switch);
        main.findViewById(R.id.mine_to_night).performClick();
        // One tap checks the switch, relabels the row, sets both night flags and dims the window
        // to alpha 0.6; a second tap turns night mode off again.
        assertTrue(night.isChecked());
        assertTrue(texts(main).contains("日间模式"));
        assertTrue(MyApplication.isNight && ReadSettingManager.getInstance().isNightMode());
        assertEquals(0.6f, main.getWindow().getAttributes().alpha, 0.001f);
        main.findViewById(R.id.mine_to_night).performClick();
        assertFalse(ReadSettingManager.getInstance().isNightMode());

        // rows and screens are parallel: row i must start screen i.
        int[] rows = {R.id.mine_to_login, R.id.mine_to_history, R.id.mine_to_cache, R.id.mine_to_set};
        List<Class<? extends Activity>> screens = Arrays.asList(LoginActivity.class, ReadHistoryActivity.class, CacheSetActivity.class, SetActivity.class);
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertStarted(screens.get(i));
        }
        // A non-zero value is set first, so the reset to 0 by the feedback row is visible.
        MyApplication.feedBackType = 3;
        main.findViewById(R.id.mine_to_feedback).performClick();
        main.findViewById(R.id.mine_to_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyApplication.feedBackType);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("FeedBackDialogFragment"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MineShareDialogFragment"));
    }

    /** The fragments of the tabs in R.id.tb, the visible ones first. */
    private List<Fragment> tabFragments() {
        // Splits R.id.tb's fragments into shown and hidden, insists on exactly one shown, and
        // returns it ahead of the hidden ones.
        List<Fragment> shown = new ArrayList<>();
        List<Fragment> hidden = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.tb) {
                (fragment.isHidden() ? hidden : shown).add(fragment);
            }
        }
        assertEquals("one tab shown", 1, shown.size());
        shown.addAll(hidden);
        return shown;
    }

    @Test
    public void recreatedMainTakesUpItsTabsAgain() {
        startMain();
        selectTab(4);
        controller.recreate();
        // recreate() builds a new activity instance, so main must be fetched again.
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The bar starts at the city tab again; the profile tab kept, hidden.
        List<Fragment> tabs = tabFragments();
        // After recreation, the city tab is shown and the profile fragment from before is kept
        // hidden; the two are not duplicated.
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0) instanceof CityFragment && tabs.get(1) instanceof MineFragment);
        selectTab(4);
        tabs = tabFragments();
        assertEquals(2, tabs.size());
        // Selecting the profile tab again reuses the kept fragment, so the count stays at two and
        // it becomes the shown one.
        assertTrue(tabs.get(0) instanceof MineFragment);
    }

    /** The adapter row of each ad once the adapter is laid out in a tall list; -1 for an ad not shown. */
    private static List<Integer> adRows(Activity host, RecyclerView.Adapter<?> adapter, View... ads) {
        // A detached list measured at 1080 by 20000 pixels, exactly, so every row is bound in one
        // layout pass.
        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        rows.setAdapter(adapter);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        List<Integer> at = new ArrayList<>();
        for (View v : ads) {
            while (v != null && v.getParent() != rows) v = (View) v.getParent();
            at.add(v == null ? -1 : rows.getChildAdapterPosition(v));
        }
        return at;
    }

    @Test
    public void shelfAdsGoInIndexOrderInsideTheirListAndInOneSectionOnly() {
        // A plain Activity is enough as the adapters' context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NativeExpressADView first = new NativeExpressADView(host), second = new NativeExpressADView(host),
                far = new NativeExpressADView(host);
        // second is inserted before first, so rows 0 and 2 show that placement follows the index
        // values, not map order; index 9 lies past the three books.
        Map<NativeExpressADView, Integer> ads = new LinkedHashMap<>();
        ads.put(second, 2);
        ads.put(first, 0);
        ads.put(far, 9);
        List<BookModel> books = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            books.add(book(i, "书" + i));
            books.get(i - 1).setImage("b0" + i + ".jpg");
        }
        // The global shelf list is copied here and restored in finally, since the test replaces
        // its contents.
        List<BookModel> shelf = new ArrayList<>(MyApplication.bookShelfModels);
        try {
            // three books on the shelf: the ads take rows 0 and 2, the one at 9 is left out, and
            // recommendations set afterwards get no second copy of them
            MyApplication.bookShelfModels.clear();
            MyApplication.bookShelfModels.addAll(books);
            BookShelfCoverAdapter covers = new BookShelfCoverAdapter(host, books);
            BookShelListAdapter lines = new BookShelListAdapter(host, books);
            covers.setAd(ads);
            lines.setAd(ads);
            assertEquals(Arrays.asList(0, 2, -1), adRows(host, covers, first, second, far));
            assertEquals(Arrays.asList(0, 2, -1), adRows(host, lines, first, second, far));
            covers.setBookModel(books.subList(0, 2));
            lines.setBookModel(books.subList(0, 2));
            // Cover and list adapters must agree on the count after recommendations are set, and
            // the ads must not be counted a second time.
            assertEquals(2 + 5 + 1, covers.getItemCount());
            assertEquals(2 + 5 + 1, lines.getItemCount());

            // an empty shelf and one recommendation: only the ad at 0 joins it
            MyApplication.bookShelfModels.clear();
            List<BookModel> none = new ArrayList<>();
            covers.setData(none);
            lines.setData(none);
            covers.setBookModel(books.subList(0, 1));
            lines.setBookModel(books.subList(0, 1));
            covers.setAd(ads);
            lines.setAd(ads);
            assertEquals(Arrays.asList(0, -1, -1), adRows(host, covers, first, second, far));
            assertEquals(Arrays.asList(0, -1, -1), adRows(host, lines, first, second, far));
            assertEquals(3, covers.getItemCount());
        } finally {
            // Restores the shelf list even if an assertion failed.
            MyApplication.bookShelfModels.clear();
            MyApplication.bookShelfModels.addAll(shelf);
        }
    }

    /** A field of the server replacement: "lock" (every reply waits while it is held) or "endpoints". */
    private static Object server(String name) throws Exception {
        // Reads TestServer's static "server" field, then the named field on that object, making
        // both accessible first.
        Field field = TestServer.class.getDeclaredField("server");
        field.setAccessible(true);
        Object server = field.get(null);
        Field member = server.getClass().getDeclaredField(name);
        member.setAccessible(true);
        return member.get(server);
    }

    /** Whether an OkHttp call is still running (its thread is named after the URL meanwhile). */
    private static boolean callsInFlight() {
        // Scans every live thread, since OkHttp renames its call threads after the URL while a
        // call runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    private static boolean spinning(View refreshLayout) {
        // A pulled-out refresh header moves the layout's first child; a translationY of 0 means it
        // is at rest.
        return ((ViewGroup) refreshLayout).getChildAt(0).getTranslationY() != 0;
    }

    private List<View> sortRefreshLayouts() {
        List<View> layouts = new ArrayList<>();
        // One refresh layout from each child fragment of the categories tab.
        for (Fragment channel : main.getSupportFragmentManager().findFragmentById(R.id.tb).getChildFragmentManager().getFragments()) {
            layouts.add(channel.getView().findViewById(R.id.sort_refreshLayout));
        }
        return layouts;
    }

    @Test
    public void repliesArrivingAfterTheTabsAreGoneCrashNothing() throws Exception {
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread, including the main looper and OkHttp
        // threads, instead of letting them end the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The city, its cover sections, the shelf and the three category channels all ask the
            // server; their replies wait until the activity is destroyed.
            synchronized (server("lock")) {
                startMain();
                selectTab(0);
                selectTab(2);
                main.findViewById(R.id.sort_tab_women).performClick();
                main.findViewById(R.id.sort_tab_common).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Proves the replies really are pending while the activity is destroyed.
                assertTrue(callsInFlight());
                controller.pause().stop().destroy();
                // Prevents close from tearing down a controller that is already destroyed.
                controller = null;
            }
            // Leaving the synchronized block releases the replies; this waits until every call has
            // finished delivering them.
            waitFor(() -> !callsInFlight());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Compared as a string, so a failure prints the collected exceptions.
        assertEquals("[]", crashes.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsStopSpinningWhenTheServerAnswersAnotherState() throws Exception {
        // Without these endpoints the server answers {"state":404}.
        Map<String, Object> endpoints = (Map<String, Object>) server("endpoints");
        Map<String, Object> taken = new HashMap<>();
        for (String key : new String[]{Msgs.NOVEL_RANKING_TYPE, Msgs.NOVEL_SORT, Msgs.NOVEL_SORT_COMMON}) {
            // The removed handlers are kept in taken and put back in finally, so later tests get
            // the full server again.
            taken.put(key, endpoints.remove(key));
        }
        try {
            final List<View> layouts = new ArrayList<>();
            synchronized (server("lock")) {
                startMain();
                selectTab(2);
                main.findViewById(R.id.sort_tab_women).performClick();
                main.findViewById(R.id.sort_tab_common).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                layouts.add(main.findViewById(R.id.city_refreshLayout));
                layouts.addAll(sortRefreshLayouts());
                // The city refresh layout plus one per category channel: three channels make four.
                assertEquals(4, layouts.size());
                for (View layout : layouts) {
                    // All four must still be spinning while the lock holds the replies.
                    assertTrue(spinning(layout));
                }
            }
            for (View layout : layouts) {
                // Each must stop once its refused reply arrives.
                waitFor(() -> !spinning(layout));
            }
            // 排行榜: the rankings load, then their books are refused.
            selectTab(3);
            final View ranking = main.findViewById(R.id.ranking_refreshLayout);
            // The ranking names still load, then the refused books must stop the spinner: first
            // spinning, then at rest.
            waitFor(() -> spinning(ranking));
            waitFor(() -> !spinning(ranking));
        } finally {
            endpoints.putAll(taken);
        }
    }

    /** Records what the adapter is told about its rows. */
    private static List<String> notices(RecyclerView.Adapter<?> adapter) {
        // Only full changes, range changes and range inserts are recorded; other notices go
        // unrecorded.
        final List<String> notices = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notices.add("all changed");
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notices.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notices.add("inserted " + start + "+" + count);
            }
        });
        return notices;
    }

    @Test
    public void nextPagesAreInsertedAfterTheRowsShown() throws Exception {
        startMain();
        final RecyclerView like = main.findViewById(R.id.city_like_recyclerView);
        waitFor(() -> like.getAdapter().getItemCount() == 6);
        List<String> notices = notices(like.getAdapter());
        ((TwinklingRefreshLayout) main.findViewById(R.id.city_refreshLayout)).startLoadMore();
        waitFor(() -> like.getAdapter().getItemCount() == 12);
        // Exactly one insert, starting at row 6 and covering 6 rows; a full data change would
        // appear as "all changed".
        assertEquals("[inserted 6+6]", notices.toString());

        selectTab(3);
        final RecyclerView content = main.findViewById(R.id.ranking_content_recyclerView);
        waitFor(() -> content.getAdapter().getItemCount() == 6 && content.getChildCount() > 0);
        notices = notices(content.getAdapter());
        ((TwinklingRefreshLayout) main.findViewById(R.id.ranking_refreshLayout)).startLoadMore();
        waitFor(() -> content.getAdapter().getItemCount() == 10);
        // The rankings append their second page of four after the six shown rows.
        assertEquals("[inserted 6+4]", notices.toString());
    }
}
