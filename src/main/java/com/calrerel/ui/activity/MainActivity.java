/*
 * Hosts the app's main screen: a five-tab bottom bar whose tabs switch between fragments held in
 * one container, plus handlers that keep the bookshelf table and its cached copy in
 * MyApplication.bookShelf_db in step. onCreate checks permissions, registers a network receiver
 * and EventBus, loads the shelf to choose the starting tab, then builds the bar and shows that
 * tab's fragment. The order matters because initNavigation reads defaultType and the view found in
 * initView. Tab switches hide every created fragment, then add or show the chosen one, tagging
 * each new fragment with its position. Shelf add and remove requests arrive as EventBus events;
 * they change the database and, for online books, notify the server when logged in.
 */
package com.calrerel.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.calrerel.R;
import com.calrerel.ad.SplashActivity;
import com.calrerel.common.CodeResult;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.db.AppDataBase;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.event.OpenPageEvent;
import com.calrerel.event.ShelfIntoEvent;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.receiver.NetBroadcastReceiver;
import com.calrerel.ui.fragment.bookshelf.BookShelfFragment;
import com.calrerel.ui.fragment.city.CityFragment;
import com.calrerel.ui.fragment.mine.MineFragment;
import com.calrerel.ui.fragment.ranking.RankingFragment;
import com.calrerel.ui.fragment.sort.SortFragment;
import com.calrerel.utils.FileUtils;
import com.calrerel.utils.PropertiesUtil;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener{
    private BottomNavigationBar bottomNavigationBar;
    private BookShelfFragment bookShelfFragment;
    private CityFragment cityFragment;
    private SortFragment sortFragment;
    private RankingFragment rankingFragment;
    private MineFragment mineFragment;
    /**
     * Assigned only in setDefaultFragment; onTabSelected dereferences it, so no tab selection may
     * be handled before setDefaultFragment has run.
     */
    private FragmentManager fragmentManager;
    /**
     * Holds the transaction of the latest tab switch; onTabSelected begins a new one each time
     * because a committed FragmentTransaction cannot be committed again.
     */
    private FragmentTransaction transaction;
    private final int F = 0;
    private final int S = 1;
    /**
     * Index of the tab shown first: 0 (shelf) when the shelf table has rows, otherwise 1 (city).
     * initData sets it, and initNavigation and setDefaultFragment read it.
     */
    private int defaultType = 1;
    private NetBroadcastReceiver receiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stays true for the activity's lifetime; onDestroy sets it back to false.
        MyApplication.isHaveMain = true;

        // Lets the layout fit inside the system windows and switches the status bar to dark icons
        // and text.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true,0.2f).init();

        // Both storage and phone-state permissions must already be granted to skip the request,
        // while initPermissions asks only for the storage group. Either path ends in the same
        // set-up: the two app directories are created and, when no code is stored and the network
        // is up, one is fetched from the server.
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)&& XXPermissions.isHasPermission(this,Manifest.permission.READ_PHONE_STATE)) {
            FileUtils.setFileSelf(Msgs.filePath);
            FileUtils.setFileSelf(Msgs.bookPath);
            if (!PropertiesUtil.getCode() && MyApplication.isNet) {
                PropertiesUtil.getCodeFromService();
            }
        } else {
            initPermissions();
        }

        // setReceiver registers this object with EventBus before the rest of the set-up. initData
        // must precede initNavigation because it chooses defaultType, and initView must precede it
        // because initNavigation uses bottomNavigationBar.
        setReceiver();
        initData();
        initView();
        initNavigation();
    }

    /**
     * 获取权限
     */
    private void initPermissions() {
        // onCreate goes on building the screen right after this request is made; the callbacks
        // below run only once the user has answered.
        XXPermissions.with(MainActivity.this).
                permission(Permission.Group.STORAGE).
                request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll is true only when every requested permission was granted; a
                        // partial grant shows a toast and skips the directory set-up.
                        if (isAll) {
                            FileUtils.setFileSelf(Msgs.filePath);
                            FileUtils.setFileSelf(Msgs.bookPath);
                            if (!PropertiesUtil.getCode() && MyApplication.isNet) {
                                PropertiesUtil.getCodeFromService();
                            }
                        } else {
                            ToastUtils.showToast(MainActivity.this, "权限未正常授予，请在手机中设置");
                        }

                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // When quick is true, the library opens this app's permission settings
                        // page; otherwise nothing more happens.
                        if (quick) {
                            XXPermissions.gotoPermissionSettings(MainActivity.this);
                        }
                    }
                });
    }

    /**
     * 广播接受者获取网络状态
     */
    private void setReceiver() {
        // Listens for four actions, so that a change in mobile, Wi-Fi or Ethernet state reaches
        // NetBroadcastReceiver; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        receiver = new NetBroadcastReceiver();
        //网络状态改变：
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //wifi状态改变：
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        //网络状态信息更改：
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //以太网状态改变：
        filter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        // The EventBus registration that follows is what lets openSplashPage and getShelfInfo
        // receive events; onDestroy undoes it.
        registerReceiver(receiver, filter);

        //注册EventBus监听
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //判断阅读模式
        MyApplication.isReadVertical = ReadSettingManager.getInstance().isReadLookMode();

        //获取书架数据
        MyApplication.bookShelf_db = SQLite.select().from(BookShelfDB.class).queryList();
        // The whole shelf table has just been loaded into the shared MyApplication.bookShelf_db
        // list, which getShelfInfo later reloads and onDestroy empties. Any row at all makes the
        // shelf tab the starting tab; an empty table makes it the city tab.
        if (MyApplication.bookShelf_db.size() > 0) {
            defaultType = 0;
        } else {
            defaultType = 1;
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);

    }

    /**
     * 初始化导航栏
     */
    private void initNavigation() {
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setTabSelectedListener(this);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // Item order fixes positions 0 to 4 (shelf, city, sort, ranking, mine), which
        // onTabSelected switches on and uses as fragment tags. setFirstSelectedPosition must come
        // before initialise. Afterwards the tab views are resized with a 16dp label, and later
        // selections use 14dp.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.drawable.book_shelf_check, "书架")
                        .setActiveColorResource(R.color.red)
                        .setInActiveColor("#bfbfbf")
                        .setInactiveIconResource(R.drawable.book_shelf))
                .addItem(new BottomNavigationItem(R.drawable.book_city_check, "书城")
                        .setActiveColorResource(R.color.red)
                        .setInActiveColor("#bfbfbf")
                        .setInactiveIconResource(R.drawable.book_city))
                .addItem(new BottomNavigationItem(R.drawable.sort_check, "分类")
                        .setActiveColorResource(R.color.red)
                        .setInActiveColor("#bfbfbf")
                        .setInactiveIconResource(R.drawable.sort))
                .addItem(new BottomNavigationItem(R.drawable.ranking_check, "排行榜")
                        .setActiveColorResource(R.color.red)
                        .setInActiveColor("#bfbfbf")
                        .setInactiveIconResource(R.drawable.ranking))
                .addItem(new BottomNavigationItem(R.drawable.mine_check, "我的")
                        .setActiveColorResource(R.color.red)
                        .setInActiveColor("#bfbfbf")
                        .setInactiveIconResource(R.drawable.mine))
                .setFirstSelectedPosition(defaultType)
                .initialise();

        //设置导航栏样式
        setBottomNavigationItem(bottomNavigationBar,5,20,16);


        //设置默认导航栏
        setDefaultFragment();

    }

    /**
     * 设置默认的导航栏
     */
    private void setDefaultFragment() {
        // Only the starting tab's fragment is added, and its reference is kept. onTabSelected's
        // null checks then show this instance rather than adding a second one. After a
        // recreation the manager has put back the fragments added before (tagged with their
        // positions): they are taken up again, hidden, and the starting tab's one is shown.
        bookShelfFragment = (BookShelfFragment) getSupportFragmentManager().findFragmentByTag("0");
        cityFragment = (CityFragment) getSupportFragmentManager().findFragmentByTag("1");
        sortFragment = (SortFragment) getSupportFragmentManager().findFragmentByTag("2");
        rankingFragment = (RankingFragment) getSupportFragmentManager().findFragmentByTag("3");
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("4");
        if (defaultType == 0) {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragment(transaction);
            if (bookShelfFragment == null) {
                bookShelfFragment = new BookShelfFragment();
                transaction.add(R.id.tb, bookShelfFragment, "0");
            } else {
                transaction.show(bookShelfFragment);
            }
            transaction.commit();
        } else {
            // Any defaultType other than 0 lands here and starts on the city tab.
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragment(transaction);
            if (cityFragment == null) {
                cityFragment = new CityFragment();
                transaction.add(R.id.tb, cityFragment, "1");
            } else {
                transaction.show(cityFragment);
            }
            transaction.commit();
        }
    }

    /**
     * Each switch begins a new transaction. Every created fragment is hidden, then the chosen one
     * is shown, or created and added under its position as tag on its first selection. Example:
     * selecting position 2 for the first time creates a SortFragment under tag "2"; selecting 2
     * again only shows it. A position outside 0 to 4 reaches default and commits with every
     * fragment hidden. Labels are set to 14dp before the switch.
     */
    @Override
    public void onTabSelected(int position) {
        //设置导航栏样式
        setBottomNavigationItem(bottomNavigationBar, 5, 20, 14);
        transaction = fragmentManager.beginTransaction();
        hideFragment(transaction);
        switch (position) {
            case 0:
                if (bookShelfFragment == null) {
                    bookShelfFragment = new BookShelfFragment();
                    transaction.add(R.id.tb, bookShelfFragment, "0");
                } else {
                    transaction.show(bookShelfFragment);
                }
                break;
            case 1:
                if (cityFragment == null) {
                    cityFragment = new CityFragment();
                    transaction.add(R.id.tb, cityFragment, "1");
                } else {
                    transaction.show(cityFragment);
                }
                break;
            case 2:
                if (sortFragment == null) {
                    sortFragment = new SortFragment();
                    transaction.add(R.id.tb, sortFragment, "2");
                } else {
                    transaction.show(sortFragment);
                }
                break;
            case 3:
                if (rankingFragment == null) {
                    rankingFragment = new RankingFragment();
                    transaction.add(R.id.tb, rankingFragment, "3");
                } else {
                    transaction.show(rankingFragment);
                }
                break;
            case 4:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.tb, mineFragment, "4");
                } else {
                    transaction.show(mineFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Fragments never created are still null and are skipped. The fragment about to be shown
        // is hidden too, and the caller shows it again in the same transaction, so only that one
        // stays visible.
        if (bookShelfFragment != null) {
            transaction.hide(bookShelfFragment);
        }
        if (cityFragment != null) {
            transaction.hide(cityFragment);
        }
        if (sortFragment != null) {
            transaction.hide(sortFragment);
        }
        if (rankingFragment != null) {
            transaction.hide(rankingFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    /**
     * No work is needed here because onTabSelected already hides the previous tab's fragment.
     */
    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {
        // Rebuilds the bar with the reselected position as the selected one, then applies the
        // reflective styling again, as initNavigation does after its own initialise call.
        bottomNavigationBar.setFirstSelectedPosition(position).initialise();
        setBottomNavigationItem(bottomNavigationBar, 5, 20, 14);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause. Night mode is read from the settings on
        // every resume, so a change saved while this activity was paused is picked up: night mode
        // sets the status bar background with 0.6, otherwise 1.0.
        MobclickAgent.onResume(this);
        MyApplication.isNight = ReadSettingManager.getInstance().isNightMode();
        if(MyApplication.isNight){
            StatusBarUtil.setBackground(this,0.6f);
        }else {
            StatusBarUtil.setBackground(this,1.0f);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 设置导航项样式
     */
    private void setBottomNavigationItem(BottomNavigationBar bottomNavigationBar, int gap, int iconSize, int textSize) {
        // Reaches the library's private mTabContainer field by reflection. For each tab view
        // inside it, the container is set to full width and 56dp high with 12dp side padding, the
        // label to textSize dp, and the icon to a square of iconSize dp anchored bottom-centre. If
        // no field has that exact name, nothing changes. An IllegalAccessException is printed and
        // the method carries on.
        Field[] fields = bottomNavigationBar.getClass().getDeclaredFields();
        for (int j = 0; j < fields.length; j++) {
            Field field = fields[j];
            field.setAccessible(true);
            if (field.getName().equals("mTabContainer")) {
                try {
                    LinearLayout mTabContainer = (LinearLayout) field.get(bottomNavigationBar);
                    for (int i = 0; i < mTabContainer.getChildCount(); i++) {
                        View view = mTabContainer.getChildAt(i);
                        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, dip2px(56));
                        FrameLayout container = view.findViewById(R.id.fixed_bottom_navigation_container);
                        container.setLayoutParams(params);
                        container.setPadding(dip2px(12),dip2px(0),dip2px(12),dip2px(0));
                        TextView labelView = view.findViewById(R.id.fixed_bottom_navigation_title);
                        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        labelView.setIncludeFontPadding(false);
                        // Label bottom padding is 20 - textSize - gap / 2 dp with integer
                        // division: gap 5 and textSize 16 give 20 - 16 - 2 = 2dp, and textSize 14
                        // gives 4dp.
                        labelView.setPadding(0, 0, 0, dip2px(20 - textSize - gap / 2));
                        ImageView iconView = view.findViewById(R.id.fixed_bottom_navigation_icon);
                        android.widget.FrameLayout.LayoutParams iconParams = new android.widget.FrameLayout.LayoutParams(dip2px(iconSize), dip2px(iconSize));
                        // The bottom margin gap / 2 is passed as pixels without dip2px, so gap 5
                        // gives 2 pixels.
                        iconParams.setMargins(0, 0, 0, gap / 2);
                        iconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        iconView.setLayoutParams(iconParams);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int dip2px(float dpValue) {
        // Multiplies by the screen density and adds 0.5 before the cast truncates, which rounds
        // positive values to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5 = 8.0, so 8.
        dpValue = getApplication().getResources().getDisplayMetrics().density * dpValue + 0.5F;
        return (int) dpValue;
    }

    //------------------EventBus------------------//
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openSplashPage(OpenPageEvent event) {
        // Runs on the main thread; only an event flagged as running in the background starts
        // SplashActivity, and other events are ignored.
        if (event.isRunInBackground()) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }
    }

    //获取存入BookShelf信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getShelfInfo(ShelfIntoEvent event) {
        // Handles both kinds of shelf change: intoShelf true adds the book, false removes it. The
        // cached list is reloaded from the table first, so it matches the table before either
        // change.
        boolean intoShelf = event.isIntoShelf();
        final BookModel bookModel = event.getBookModel();

        MyApplication.bookShelf_db = SQLite.select().from(BookShelfDB.class).queryList();
        if (intoShelf) {
            // The row is built and saved inside an asynchronous DBFlow transaction, which also
            // appends it to the cached list. sendShelfAdd is called as soon as execute() has
            // started the transaction, without waiting for the save.
            FlowManager.getDatabase(AppDataBase.class)
                    .beginTransactionAsync(new ITransaction() {
                        @Override
                        public void execute(DatabaseWrapper databaseWrapper) {
                            BookShelfDB bookShelfDB = new BookShelfDB();
                            bookShelfDB.setBookId(bookModel.getBookid());
                            bookShelfDB.setBookName(bookModel.getBookname());
                            bookShelfDB.setAuthor(bookModel.getAutor());
                            bookShelfDB.setUrl(bookModel.getImage());
                            bookShelfDB.setIntroduction(bookModel.getIntroduction());
                            // A bookId of 0 marks the row as local; every other field is copied
                            // from the model as it is.
                            if (bookModel.getBookid() == 0) {
                                bookShelfDB.setLocal(true);
                            }
                            bookShelfDB.setChapter(bookModel.getChapter());
                            bookShelfDB.setPageNum(bookModel.getPageNum());
                            bookShelfDB.setLastTime(bookModel.getLasttime());
                            bookShelfDB.setLastReadTime(bookModel.getLastReadTime());
                            bookShelfDB.setLastChapter(bookModel.getLastchapter());
                            bookShelfDB.setStatus(bookModel.getStatus());
                            bookShelfDB.setType(bookModel.getType());
                            bookShelfDB.setSortId(bookModel.getSortid());
                            bookShelfDB.setLocalUrl(bookModel.getLocalUrl());
                            bookShelfDB.setLocalSize(bookModel.getLocalSize());
                            bookShelfDB.setLocalName(bookModel.getLocalName());
                            bookShelfDB.setRead(bookModel.isRead());
                            bookShelfDB.save(databaseWrapper);
                            MyApplication.bookShelf_db.add(bookShelfDB);
                        }
                    }).
                    build().
                    execute();
            sendShelfAdd(bookModel.getBookid());
        } else {
            // Nothing is deleted when the cached list is empty.
            if (MyApplication.bookShelf_db.size() > 0) {
                // 网络书籍按bookId删除，本地书籍（bookId为0）按路径删除
                if (!bookModel.isLocal()) {
                    // The branch is chosen by the model's isLocal flag, not by its bookId. Only
                    // this online branch notifies the server; local removals stay on the device.
                    // Every row with a matching bookId is removed.
                    SQLite.delete(BookShelfDB.class)
                            .where(BookShelfDB_Table.bookId.eq(bookModel.getBookid()))
                            .execute();
                    sendShelfDelete(bookModel.getBookid());
                } else {
                    SQLite.delete(BookShelfDB.class)
                            .where(BookShelfDB_Table.localUrl.eq(bookModel.getLocalUrl()))
                            .execute();
                }
                // The cached list was read before the delete: read it again without the row.
                MyApplication.bookShelf_db = SQLite.select().from(BookShelfDB.class).queryList();
            }
        }
    }

    /**
     * 发送添加到网络的消息
     */
    private void sendShelfAdd(final int ids) {
        // Sends the book id and MyApplication.randomCode to the shelf-add endpoint only when the
        // user is logged in, the network is up and a code is stored; otherwise the change stays
        // local. The handler only parses the reply into CodeResult, and the error callbacks are
        // empty, so a failed request leaves the local shelf unchanged. Exceptions raised while
        // building or sending the request are printed and swallowed.
        if (MyApplication.isLogin && MyApplication.isNet && PropertiesUtil.getCode()) {
            final Gson gson = new Gson();
            try {
                HttpClient client = new HttpClient(new HTTPResponseHandler() {
                    @Override
                    public void handleResult(String response) throws UnknownHostException, JsonSyntaxException {
                        CodeResult codeResult = new CodeResult();
                        codeResult = gson.fromJson(response, CodeResult.class);
                        String state =codeResult.getState();
                    }

                    @Override
                    public void connectError() {

                    }

                    @Override
                    public void timeoutException() {

                    }

                    @Override
                    public void unKnown() {

                    }
                });
                client.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_SHELF_ADD, "ids", ids, "sn", MyApplication.randomCode, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送删除信息到服务器
     */
    private void sendShelfDelete(final int id) {
        // Mirrors sendShelfAdd under the same three conditions, posting the id to the shelf-delete
        // endpoint. The local rows are already deleted when this runs, whatever the server
        // answers.
        if (MyApplication.isLogin && MyApplication.isNet && PropertiesUtil.getCode()) {
            final Gson gson = new Gson();
            try {
                HttpClient client = new HttpClient(new HTTPResponseHandler() {
                    @Override
                    public void handleResult(String response) throws UnknownHostException, JsonSyntaxException {
                        CodeResult codeResult = new CodeResult();
                        codeResult = gson.fromJson(response, CodeResult.class);
                        String state = codeResult.getState();
                    }

                    @Override
                    public void connectError() {

                    }

                    @Override
                    public void timeoutException() {

                    }

                    @Override
                    public void unKnown() {

                    }
                });
                client.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_SHELF_DELETE, "ids", id, "sn", MyApplication.randomCode, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in setReceiver.
        super.onDestroy();
        //注消广播接受者
        unregisterReceiver(receiver);
        //注消EventBus监听
        EventBus.getDefault().unregister(this);
        // These static lists outlive the activity, so they are emptied here; a new MainActivity
        // reloads bookShelf_db in initData.
        MyApplication.isHaveMain = false;
        MyApplication.bookShelfModels.clear();
        MyApplication.bookShelf_db.clear();
        MyApplication.lastBookModels.clear();
    }


}
