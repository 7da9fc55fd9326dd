/*
 * Hosts the book reading screen. It builds a PageLoader over a BookReadingModel made from the
 * intent's book. The catalogue comes from the caller, from the saved chapter table or from the
 * server, and chapter text is downloaded on demand into per-book files. Network callbacks mostly
 * report back by posting PageLoaderRefreshEvent or PageLoaderErrorEvent, and the main-thread
 * subscribers decide whether to open the chapter, reload the catalogue or show an error. A centre
 * tap toggles the top and bottom menus, which open the catalogue, listening, detail and dialog
 * screens, while battery and clock broadcasts, a brightness observer and two timers run beside the
 * reader. Broadcasts and EventBus are registered in onCreate and released in onDestroy, the
 * brightness observer is held between onStart and onStop, and onPause saves the position through
 * the loader.
 */
package com.calrerel.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.db.AppDataBase;
import com.calrerel.db.BookChapterDB;
import com.calrerel.db.BookChapterDB_Table;
import com.calrerel.db.BookMarkDB;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.event.CommentEvent;
import com.calrerel.event.ListContentEvent;
import com.calrerel.event.PageLoaderErrorEvent;
import com.calrerel.event.PageLoaderRefreshEvent;
import com.calrerel.event.ReadFullScreenEvent;
import com.calrerel.event.ReadModeEvent;
import com.calrerel.event.ShelfRefreshEvent;
import com.calrerel.event.StatusBarEvent;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.MsgResult;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookContentModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.book.BookReadingModel;
import com.calrerel.model.book.ContentMsg;
import com.calrerel.model.book.ContentMsgResult;
import com.calrerel.model.comment.FloorComment;
import com.calrerel.ui.dialog.FeedBackDialogFragment;
import com.calrerel.ui.dialog.ReadCacheDialogFragment;
import com.calrerel.ui.dialog.ReadCommentDialogFragment;
import com.calrerel.ui.dialog.ReadMoreSetDialogFragment;
import com.calrerel.ui.dialog.ReadSetDialogFragment;
import com.calrerel.ui.dialog.ReadSetListener;
import com.calrerel.ui.view.page.PageLoader;
import com.calrerel.ui.view.page.PageStyle;
import com.calrerel.ui.view.page.PageView;
import com.calrerel.utils.BrightnessUtils;
import com.calrerel.utils.FileUtils;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.StringUtils;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadActivity extends AppCompatActivity implements View.OnClickListener, ReadSetListener {
    /**
     * Settings URIs watched by mBrightObserver; comparing the changed URI against these three
     * decides which brightness call, if any, is made. The third is looked up by a raw key string
     * rather than a Settings constant.
     */
    private final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    private final Uri BRIGHTNESS_ADJ_URI = Settings.System.getUriFor("screen_auto_brightness_adj");
    private BookModel bookModel;//书籍数据
    /**
     * Only tested for null in initData: when present, the catalogue comes from
     * MyApplication.nowChapters; when absent, it is read back from the saved chapter table.
     */
    private BookChapterModel bookChapterModel;
    private BookReadingModel bookReadingModel;//阅读数据
    private ViewGroup mContainer;//阅读界面容器
    private PageLoader mPageLoader;//页码加载器
    private TextView tv_mark;//添加书签
    private PageView mPageView;//自定义的view
    private AppBarLayout read_appBar;//菜单栏
    private ImageButton imageBtn_back;//返回
    private ImageButton imageBtn_menu;//菜单
    private PopupWindow menuPopupWindow;//菜单弹窗
    private SeekBar progress_chapter;//章节进度条
    private TextView tv_pre;//前一章
    private TextView tv_next;//下一章
    private LinearLayout read_title;//seekBar内容显示区域
    private TextView tv_seekBar_name;//章节名显示区
    private TextView tv_which;//百分比
    private TextView tv_comment;//评论显示
    private FloatingActionButton faBtn_toNight;//切换夜间
    private FloatingActionButton faBtn_toSun;//切换白天
    private LinearLayout read_bottom;//下面菜单父容器
    private LinearLayout read_bottom_list;//列表
    private LinearLayout read_bottom_listener;//听书
    private LinearLayout read_bottom_cache;//缓存
    private LinearLayout read_bottom_read_set;//阅读设置
    private LinearLayout read_bottom_set;//设置
    private LinearLayout menu_introduction;//菜单简介
    private LinearLayout menu_feedback;//反馈问题
    private Animation mTopInAnim, mTopOutAnim;
    private Animation mBottomInAnim, mBottomOutAnim;
    private Animation mModeRightInAnim,mModeRightOutAnim;
    /**
     * Set from CommentEvent together with floorComment, name and sn, and read back through the
     * public getters; 0 until the first such event arrives.
     */
    private int commentType=0;
    /**
     * True while the app bar and bottom menu are shown; centre taps, Back and several menu actions
     * read it to choose between showing and hiding.
     */
    private boolean isDialogShow=false;//控制器是否显示
    /**
     * Catalogue held by the activity itself. It starts as an empty list so size checks work before
     * anything loads, and is replaced wholesale by loadChapter, by MyApplication.nowChapters in
     * initData and by the server reply in getChapterModels.
     */
    private List<BookChapterModel> chapterModels = new ArrayList<>();
    /**
     * Lets onStart register the brightness observer only once and onStop unregister only what was
     * registered.
     */
    private boolean isRegistered = false;
    /** 屏保时间 0..2 与休息提醒 0..2 的分钟数，3 为常亮 / 不提醒 */
    private static final int[] SCREEN_SAVER_MINUTES = {2, 5, 10};
    /**
     * Indexed by getSharedReadRestTime; for example index 1 gives 90 * 60000 = 5,400,000 ms before
     * the reminder, and an index of 3 or more lies past the array, so nothing is posted.
     */
    private static final int[] REST_MINUTES = {45, 90, 120};
    /**
     * Created with the activity on the main thread, so both runnables run there and can touch the
     * window; onDestroy drops everything still queued on it.
     */
    private Handler mTimeHandler = new Handler();
    /**
     * Rest index last scheduled; -1 matches no setting, so the first setReadTimer call always
     * schedules the reminder.
     */
    private int restWhich = -1;
    /**
     * Fires when the screen-saver delay passes without a touch or page turn; clearing
     * FLAG_KEEP_SCREEN_ON hands the screen back to the system timeout until keepScreenOn sets the
     * flag again.
     */
    private Runnable mScreenSaverRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };
    /**
     * Posted once per rest-setting change and never re-posted by itself, so the toast appears a
     * single time unless the setting changes and setReadTimer schedules it again.
     */
    private Runnable mRestRunnable = new Runnable() {
        @Override
        public void run() {
            ToastUtils.showToast(ReadActivity.this, "您已阅读很久了，休息一下吧");
        }
    };
    /**
     * The Handler is created on the main thread during field initialisation, so onChange is
     * delivered there.
     */
    private ContentObserver mBrightObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The older callback without a URI is routed into the two-argument form; with a null
            // URI none of the equals checks below match, so nothing happens.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // Notifications flagged as caused by this observer itself are ignored.
            if (selfChange) return;
            // A change of brightness mode alone triggers nothing; only the level URI in manual
            // mode or the adjustment URI in auto mode lead to a call below.
            if (!BRIGHTNESS_MODE_URI.equals(uri)) {
                if (BRIGHTNESS_URI.equals(uri) && !BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                    // In manual mode the system brightness just read is passed to setBrightness,
                    // so the window follows a level changed outside the app.
                    BrightnessUtils.setBrightness(ReadActivity.this, BrightnessUtils.getScreenBrightness(ReadActivity.this));
                } else if (BRIGHTNESS_ADJ_URI.equals(uri) && BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                    // In auto mode a change to the auto-brightness adjustment runs
                    // setDefaultBrightness instead.
                    BrightnessUtils.setDefaultBrightness(ReadActivity.this);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // isRegistered keeps a second onStart without an onStop in between from registering again.
        if (mBrightObserver != null && !isRegistered) {
            ContentResolver cr = this.getContentResolver();
            // Unregistering first drops any earlier registration of the same observer, so the
            // three registrations below are the only ones active.
            cr.unregisterContentObserver(mBrightObserver);
            // notifyForDescendants is false, so only these exact URIs notify the observer.
            cr.registerContentObserver(BRIGHTNESS_MODE_URI, false, mBrightObserver);
            cr.registerContentObserver(BRIGHTNESS_URI, false, mBrightObserver);
            cr.registerContentObserver(BRIGHTNESS_ADJ_URI, false, mBrightObserver);

            isRegistered = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MyApplication.isReadVertical picks the orientation: vertical reading asks for portrait
        // when the screen is not portrait, horizontal reading asks for landscape when it is
        // portrait. Requesting a different orientation can recreate the activity, running onCreate
        // again under the new configuration.
        if (MyApplication.isReadVertical) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_read);
        // The saved full-screen setting is copied into MyApplication.isFullScreen, which
        // setHideDialog and setBar later read to choose between hiding all bars and hiding only
        // the status bar.
        MyApplication.isFullScreen = ReadSettingManager.getInstance().isFullScreen();
        if(MyApplication.isFullScreen)
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        else
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();

        // Both extras are Parcelable models from the launching intent; bookModel is used by nearly
        // every later step, while bookChapterModel only picks the catalogue source in initData.
        bookModel = getIntent().getParcelableExtra("bookModel");
        bookChapterModel = getIntent().getParcelableExtra("bookChapterModel");
        // A fresh reading model for each open; initData fills it before setViewModel hands it to
        // the page loader.
        bookReadingModel = new BookReadingModel();
        // Chapter content kept in memory from an earlier session is dropped here; saveContent adds
        // to this list as chapters arrive.
        MyApplication.contentModels.clear();
        // The order matters: initData fills bookReadingModel before setViewModel builds the
        // loader, initView binds the views setViewModel and setListener use, and setListener needs
        // the mPageLoader that setViewModel creates.
        setReceiver();
        initData();
        initMenuAnim();
        initView();
        setViewModel();
        setListener();
        setReadTimer();
    }

    /** 屏保和休息提醒按更多设置重新计时：打开阅读时和关闭设置弹窗时调用 */
    private void setReadTimer() {
        // The screen-saver countdown restarts on every call, while the rest reminder below
        // restarts only when its setting changed, so closing the settings dialog without a change
        // keeps the running rest countdown.
        keepScreenOn();
        int rest = ReadSettingManager.getInstance().getSharedReadRestTime();
        if (rest != restWhich) {
            restWhich = rest;
            mTimeHandler.removeCallbacks(mRestRunnable);
            // An index at or past the array length leaves no reminder queued, since the old one
            // was removed just above.
            if (rest < REST_MINUTES.length)
                mTimeHandler.postDelayed(mRestRunnable, REST_MINUTES[rest] * 60000L);
        }
    }

    /** 触摸或翻页后保持屏幕常亮所选的分钟数 */
    private void keepScreenOn() {
        // addFlags lays the window out again on every call, so the flag is added only while it is off.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removing the pending callback first means only the latest touch or page turn counts;
        // with setting 1, each call pushes the timeout to 5 * 60000 = 300,000 ms from now.
        mTimeHandler.removeCallbacks(mScreenSaverRunnable);
        int saver = ReadSettingManager.getInstance().getSharedReadScreenSaver();
        // With an index past the array the runnable is never queued, so the flag added above stays
        // set.
        if (saver < SCREEN_SAVER_MINUTES.length)
            mTimeHandler.postDelayed(mScreenSaverRunnable, SCREEN_SAVER_MINUTES[saver] * 60000L);
    }

    private void setReceiver() {
        // The activity joins EventBus before setViewModel sends any request, so events posted by
        // the network callbacks reach it.
        EventBus.getDefault().register(this);
        /**注册广播*/
        IntentFilter filter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives soon after
        // registering instead of only at the next change.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);//监听电量变化
        // ACTION_TIME_TICK is sent once a minute and is only delivered to receivers registered in
        // code, as this one is.
        filter.addAction(Intent.ACTION_TIME_TICK);//监听时间变化
        // Unregistered in onDestroy before mPageLoader is cleared, since the receiver calls into
        // the loader.
        registerReceiver(mReceiver, filter);// 注册Receiver
    }

    private void initData() {
        // The book's folder under Msgs.bookPath is handed to FileUtils.setFileSelf before reading
        // starts; saveContent writes chapter files as bookid/chapterid.bb under the same base
        // path.
        FileUtils.setFileSelf("" + Msgs.bookPath + "/" + bookModel.getBookid());
        // Night and eye-protection flags are copied into MyApplication, where the menus, the
        // day/night buttons and onResume read them.
        MyApplication.isNight = ReadSettingManager.getInstance().isNightMode();
        MyApplication.isProtectEyes = ReadSettingManager.getInstance().getSharedReadEyes();
        if (bookModel == null) {
            ToastUtils.showToast(ReadActivity.this, "数据出错");
        } else {
            // Three cases: a chapter model with an online book takes the catalogue from
            // MyApplication.nowChapters and saves it; a chapter model with a local book sets
            // nothing on the reading model here; no chapter model restores the last saved
            // catalogue from the chapter table.
            if (bookChapterModel != null) {
                if(!bookModel.isLocal()) {
                    // The resume position comes from the book model's chapter and page number.
                    bookReadingModel.setLastChapter(bookModel.getChapter());
                    bookReadingModel.setLastPage(bookModel.getPageNum());
                    // The list is taken by reference from MyApplication.nowChapters, so both names
                    // point at the same list.
                    chapterModels = MyApplication.nowChapters;
                    bookReadingModel.setChapterModels(chapterModels);
                    bookReadingModel.setBookModel(bookModel);
                    // The catalog passed in from the caller is persisted so a later open without a
                    // chapter model can restore it through loadChapter.
                    saveChapter(chapterModels);
                }
            } else {
                bookReadingModel.setLastChapter(bookModel.getChapter());
                bookReadingModel.setLastPage(bookModel.getPageNum());
                bookReadingModel.setBookModel(bookModel);
                // If nothing was saved for this book, chapterModels stays the empty list and the
                // reading model starts with no chapters until a server reply replaces it.
                loadChapter();
                bookReadingModel.setChapterModels(chapterModels);
            }
        }
    }

    /**
     * 初始化菜单动画
     */
    private void initMenuAnim() {
        mTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        mTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        mModeRightInAnim = AnimationUtils.loadAnimation(this,R.anim.slide_right_in);
        mModeRightOutAnim = AnimationUtils.loadAnimation(this,R.anim.slide_right_out);
        // Only the two exit animations get a fixed 200 ms; the others keep the durations from
        // their animation resources.
        mTopOutAnim.setDuration(200);
        mModeRightOutAnim.setDuration(200);
    }

    /**
     * Binds the views of activity_read; must run before setViewModel and setListener, which use
     * these fields.
     */
    private void initView() {
        tv_mark = findViewById(R.id.read_tv_mark);
        mPageView = findViewById(R.id.read_pv_page);
        read_appBar = findViewById(R.id.read_appBarLayout);
        imageBtn_back = findViewById(R.id.read_back);
        imageBtn_menu = findViewById(R.id.read_menu);
        progress_chapter = findViewById(R.id.read_chapter_progress);
        tv_pre = findViewById(R.id.read_pre_chapter);
        tv_next = findViewById(R.id.read_next_chapter);
        read_title = findViewById(R.id.read_seekBar_title);
        read_bottom = findViewById(R.id.read_bottom_menu);
        read_bottom_list = findViewById(R.id.read_bottom_list);
        read_bottom_listener = findViewById(R.id.read_bottom_listener);
        read_bottom_cache = findViewById(R.id.read_bottom_cache);
        read_bottom_read_set = findViewById(R.id.read_bottom_read_set);
        read_bottom_set = findViewById(R.id.read_bottom_set);
        tv_seekBar_name = findViewById(R.id.read_seekBar_name);
        tv_which = findViewById(R.id.read_seekBar_which);
        tv_comment = findViewById(R.id.read_comment);
        faBtn_toNight = findViewById(R.id.read_change_night);
        faBtn_toSun = findViewById(R.id.read_change_sun);
    }

    private void setViewModel() {
        //初始化页码加载器，数据代入
        mPageLoader = mPageView.getPageLoader(bookReadingModel, getViewGroup());
        // The loader may already carry a reading model; only when it has none is this activity's
        // model attached.
        if (mPageLoader.getReadingModel() == null) {
            mPageLoader.setReadingModel(bookReadingModel);
        }
        // Loads whatever catalogue the reading model holds now, the caller's or the saved one; for
        // online books the list fetched by getChapterModels causes a second refresh through
        // PageLoaderRefreshEvent(false).
        mPageLoader.refreshChapterList();
        if(!bookModel.isLocal())
            getChapterModels();
    }

    private void setListener() {
        tv_mark.setOnClickListener(this);
        imageBtn_back.setOnClickListener(this);
        imageBtn_menu.setOnClickListener(this);
        read_bottom_list.setOnClickListener(this);
        read_bottom_listener.setOnClickListener(this);
        read_bottom_cache.setOnClickListener(this);
        read_bottom_read_set.setOnClickListener(this);
        read_bottom_set.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        tv_pre.setOnClickListener(this);
        tv_next.setOnClickListener(this);

        progress_chapter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    //调节进度时实时显示章节名和百分比
                    if (mPageLoader.getReadingModel().getChapterModels().size() > 1) {
                        // progress is used directly as a chapter index, which matches because
                        // setShowDialog sets max to the chapter count minus one.
                        tv_seekBar_name.setText(mPageLoader.getReadingModel().getChapterModels().get(progress).getChaptername());
                        int max = mPageLoader.getReadingModel().getChapterModels().size() - 1;
                        DecimalFormat df = new DecimalFormat("#.##");
                        // For example 10 chapters give max 9; progress 3 gives 3 / 9 = 0.3333,
                        // which times 100 is formatted with #.## as 33.33%.
                        double which = Double.valueOf(progress) / Double.valueOf(max);
                        tv_which.setText(df.format(which * 100) + "%");
                    }
                }catch(Exception e){e.printStackTrace();}
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The chapter-name and percentage strip is visible only while the thumb is being
                // dragged.
                read_title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                read_title.setVisibility(View.GONE);
                try {
                    // The jump happens once, on release, not on each progress change, so dragging
                    // across many chapters loads only the last one.
                    mPageLoader.skipToChapter(seekBar.getProgress());
                }catch(Exception e){e.printStackTrace();}
            }
        });

        faBtn_toSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭夜间模式
                MyApplication.isNight = false;
                // The setting is saved and the global flag changed before the loader redraws, then
                // the buttons swap so the one left visible switches away from the current mode.
                ReadSettingManager.getInstance().setNightMode(false);
                // Day mode uses the same status-bar values as onResume: 0.8 with eye protection,
                // otherwise 1.0.
                if (MyApplication.isProtectEyes)
                    StatusBarUtil.setBackground(ReadActivity.this, 0.8f);
                else
                    StatusBarUtil.setBackground(ReadActivity.this, 1.0f);
                mPageLoader.setNightMode(false);
                faBtn_toNight.setVisibility(View.VISIBLE);
                faBtn_toSun.setVisibility(View.GONE);

            }
        });

        faBtn_toNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启夜间
                MyApplication.isNight = true;
                ReadSettingManager.getInstance().setNightMode(true);
                // Night mode always uses 0.6, as onResume does, whatever the eye-protection
                // setting.
                StatusBarUtil.setBackground(ReadActivity.this, 0.6f);
                mPageLoader.setNightMode(true);
                faBtn_toSun.setVisibility(View.VISIBLE);
                faBtn_toNight.setVisibility(View.GONE);

            }
        });

        //设置点击监听
        mPageView.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                // Every touch on the page restarts the screen-saver countdown.
                keepScreenOn();
                return true;
            }

            @Override
            public void center() {
                // A tap in the middle of the page toggles the menus.
                if (!isDialogShow) {
                    setShowDialog();
                }else{
                    setHideDialog();
                }
                // 3: 加载出错时重新获取目录
                if(mPageLoader.getPageStatus()==3)
                    mPageLoader.refreshChapterList();
            }

            @Override
            public void prePage() {

            }

            @Override
            public void nextPage() {

            }

            @Override
            public void cancel() {
            }

        });


        mPageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {

            @Override
            public void requestChapters(List<BookChapterModel> requestChapters) {
                // The loader lists chapters whose text it lacks; each gets its own request, and
                // results come back as events rather than return values. Offline, the loader is
                // told at once that the chapter failed.
                if (MyApplication.isNet) {
                    for (BookChapterModel chapter : requestChapters) {
                        getChapterContent(chapter);
                    }
                } else {
                    mPageLoader.chapterError();
                }
            }

            @Override
            public void onChapterChange(int pos) {

            }

            @Override
            public void onCategoryFinish(List<BookChapterModel> chapters) {
                // Names are rewritten in place through StringUtils.convertCC, so the list the
                // loader already holds shows the converted names.
                for (BookChapterModel chapter : chapters) {
                    chapter.setChaptername(StringUtils.convertCC(chapter.getChaptername(), mPageView.getContext()));
                }
            }

            @Override
            public void onPageCountChange(int count) {

            }

            @Override
            public void onPageChange(int pos) {
                // A page turn counts as reading activity and restarts the screen-saver countdown.
                keepScreenOn();
            }
        });
    }
    @Override
    public void onClick(View v) {
        // One handler serves the app bar, the bottom menu, the chapter buttons, the bookmark text
        // and both popup menu items.
        switch (v.getId()) {
            case R.id.read_back:
                finish();
                break;
            case R.id.read_bottom_cache:
                // Caching is offered only for online books whose activity catalogue has been
                // loaded; otherwise the tap does nothing.
                if(bookModel.isLocal())
                    return;
                if (chapterModels.size() == 0)
                    return;
                if(isDialogShow)
                    setHideDialog();
                ReadCacheDialogFragment readCacheDialogFragment = new ReadCacheDialogFragment();
                readCacheDialogFragment.show(getSupportFragmentManager(), "ReadCacheDialogFragment");
                break;
            case R.id.read_bottom_list:
                if(isDialogShow)
                    setHideDialog();
                // The current chapter and a read flag are written into the book model before it is
                // parcelled into the intent, so the copy the contents screen receives carries the
                // current position.
                mPageLoader.getReadingModel().getBookModel().setChapter(mPageLoader.getChapterPos());
                mPageLoader.getReadingModel().getBookModel().setRead(true);
                // The contents list takes the catalogue being read (a local book's too) from here.
                MyApplication.nowChapters = mPageLoader.getReadingModel().getChapterModels();
                Intent mIntent = new Intent(this, ListContentsActivity.class);
                mIntent.putExtra("type", 1);
                mIntent.putExtra("bookModel", mPageLoader.getReadingModel().getBookModel());
                startActivity(mIntent);
                break;
            case R.id.read_bottom_listener:
                if(bookModel.isLocal()) {
                    ToastUtils.showToast(ReadActivity.this, "暂不支持本地文件");
                    return;
                }
                // Listening needs the catalogue; it goes over through MyApplication.nowChapters
                // and the current chapter index through the position extra.
                if(chapterModels.size()==0)
                    return;
                MyApplication.nowChapters = chapterModels;
                Intent mIntentListen = new Intent(this,ListenerBookActivity.class);
                mIntentListen.putExtra("bookModel",mPageLoader.getReadingModel().getBookModel());
                mIntentListen.putExtra("position",mPageLoader.getChapterPos());
                startActivity(mIntentListen);
                break;
            case R.id.read_bottom_read_set:
                if(isDialogShow)
                    setHideDialog();
                ReadSetDialogFragment readSetDialogFragment = new ReadSetDialogFragment();
                // The reading-settings dialog calls back onClickBg and onClickSize on this
                // activity.
                readSetDialogFragment.setReadSetListener(this);
                readSetDialogFragment.show(getSupportFragmentManager(), "ReadSetDialogFragment");
                break;
            case R.id.read_bottom_set:
                if(isDialogShow)
                    setHideDialog();
                ReadMoreSetDialogFragment readMoreSetDialogFragment = new ReadMoreSetDialogFragment();
                readMoreSetDialogFragment.show(getSupportFragmentManager(), "ReadMoreSetDialogFragment");
                break;
            case R.id.read_comment:
                if(bookModel.isLocal()) {
                    ToastUtils.showToast(ReadActivity.this, "本地书籍无法使用评论");
                    return;
                }
                ReadCommentDialogFragment commentDialogFragment = new ReadCommentDialogFragment();
                commentDialogFragment.show(getSupportFragmentManager(), "ReadCommentDialogFragment");
                break;
            case R.id.read_menu:
                setPopupWindow(v);
                break;
            case R.id.read_menu_feedback:
                // The dialog is created without arguments, so the feedback type travels through
                // MyApplication and is set before showing it.
                MyApplication.feedBackType=1;
                FeedBackDialogFragment dialogFragment = new FeedBackDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "FeedBackDialogFragment");
                break;
            case R.id.read_menu_introduction:
                if(bookModel.isLocal())
                    return;
                Intent mIntentDeatil = new Intent(ReadActivity.this, BookDetailActivity.class);
                mIntentDeatil.putExtra("bookModel", bookModel);
                startActivity(mIntentDeatil);
                break;
            case R.id.read_next_chapter:
                //下一章
                if (mPageLoader.getReadingModel().getChapterModels().size() <= 0)
                    return;
                if (mPageLoader == null)
                    return;
                try {
                    // Exceptions from the loader while changing chapter are printed and the tap is
                    // dropped, so the activity keeps running.
                    mPageLoader.skipNextChapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.read_pre_chapter:
                //上一章
                if (mPageLoader.getReadingModel().getChapterModels().size() <= 0)
                    return;
                if (mPageLoader == null)
                    return;
                try {
                    // Same handling as the next-chapter button, moving one chapter back.
                    mPageLoader.skipPreChapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.read_tv_mark:
               //添加书签
                if(mPageLoader.getReadingModel().getChapterModels()==null)
                {
                    ToastUtils.showToast(ReadActivity.this,"添加书签失败");
                    return;
                }
                if(mPageLoader.getReadingModel().getChapterModels().size()==0)
                {
                    ToastUtils.showToast(ReadActivity.this,"添加书签失败");
                    return;
                }
                try {
                    // Any exception from the database or the catalogue lookup shows the failure
                    // toast instead of crashing.
                    addMark();
                }catch(Exception e){
                    e.printStackTrace();
                    ToastUtils.showToast(ReadActivity.this,"添加书签失败");
                }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the analytics session that onPause pauses.
        MobclickAgent.onResume(this);
        // Eye protection is re-read on every resume so a change made elsewhere takes effect; night
        // mode takes precedence over eye protection when the status-bar value is chosen.
        MyApplication.isProtectEyes = ReadSettingManager.getInstance().getSharedReadEyes();
        if (MyApplication.isNight)
            StatusBarUtil.setBackground(ReadActivity.this, 0.6f);
        else if (MyApplication.isProtectEyes)
            StatusBarUtil.setBackground(ReadActivity.this, 0.8f);
        else
            StatusBarUtil.setBackground(ReadActivity.this, 1.0f);
    }

    /**
     * Looks the container up once and caches it in mContainer for later calls.
     */
    private ViewGroup getViewGroup() {
        if (mContainer == null) {
            mContainer = findViewById(R.id.container);
        }
        return mContainer;
    }

    @Override
    public void onClickBg(PageStyle pageStyle) {
        mPageLoader.setPageStyle(pageStyle);
    }

    @Override
    public void onClickSize(int progress) {
        // The dialog's size value is passed unchanged to the loader.
        mPageLoader.setTextSize(progress);
    }

    //获取阅读方式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPageMode(ReadModeEvent event) {
        // The page-turn mode chosen in settings is applied at once.
        if (event != null)
            mPageLoader.setPageMode(event.getPageMode());
    }

    //从目录跳转到所选章节
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setChapterFromList(ListContentEvent event) {
        if (event != null) {
            if(isDialogShow)
                setHideDialog();
            // A position at or beyond the loader's catalogue size is not forwarded; a toast is
            // shown instead. Otherwise the loader jumps to that chapter and the event's page
            // number.
            if (event.getPosition() >= mPageLoader.getReadingModel().getChapterModels().size())
                ToastUtils.showToast(ReadActivity.this, "正在获取最新章节");
            else
                mPageLoader.skipToChapter(event.getPosition(), event.getPageNum());
        }
    }

    //获取全屏参数
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setFullScreen(ReadFullScreenEvent event) {
        // All bars are hidden for full screen, otherwise only the status bar, the same choice
        // setHideDialog makes.
        if (event != null) {
            //设置全屏
            if (event.isFull()) {
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            } else {
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
            }
        }
    }

    //获取阅读界面评论类型
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCommentType(CommentEvent event){
        // All four values are stored for later reads through getCommentType, getFloorComment,
        // getName and getSn.
        if(event!=null){
            commentType=event.getType();
            floorComment = event.getFloorComment();
            name = event.getName();
            sn = event.getSn();
        }
    }

    //收到关闭事件时重新隐藏状态栏
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBar(StatusBarEvent event){
        // A dismissed dialog restarts the timers with the possibly changed settings and hides the
        // bars again according to MyApplication.isFullScreen.
        if(event.isDismiss()){
            setReadTimer();
            if (MyApplication.isFullScreen)
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            else
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPageLoader(PageLoaderRefreshEvent event){
        // A true event comes from a downloaded chapter text and a false one from a newly fetched
        // catalogue; for true the chapter is opened only while the loader is loading, for false
        // the chapter list is reloaded from the reading model.
        if(event!=null){
            if(event.isRefresh()){
                if(mPageLoader!=null){
                    // Taken together, the two status tests let only status 1 reach openChapter.
                    if(mPageLoader.getPageStatus()!=0){
                        // 1: 正在加载时打开章节
                        if(mPageLoader.getPageStatus()==1){
                            mPageLoader.openChapter();
                        }
                    }
                }
            }
            if(!event.isRefresh()){
                if(mPageLoader!=null){
                    mPageLoader.refreshChapterList();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showError(PageLoaderErrorEvent event){
        if(event!=null){
            if(event.isError()){
                // Like refreshPageLoader, only a page still loading (status 1) shows the error, so
                // a failed request for a neighbouring chapter leaves the shown page alone.
                if(mPageLoader!=null&&mPageLoader.getPageStatus()==1)
                    mPageLoader.chapterError();
            }
        }
    }

    /**
     * A new popup and view are inflated on each tap, and setPopupWindowView binds their two items
     * to this activity's onClick.
     */
    private void setPopupWindow(View view) {
        View mView = LayoutInflater.from(this).inflate(R.layout.popupwindow_read_menu,null);
        setPopupWindowView(mView);
        // The last constructor argument makes the popup focusable.
        menuPopupWindow = new PopupWindow(mView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // An empty BitmapDrawable background together with outside touch lets a tap outside close
        // the popup.
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        menuPopupWindow.setTouchable(true);
        menuPopupWindow.setOutsideTouchable(true);
        menuPopupWindow.update();
        // Anchored below the menu button that was tapped.
        menuPopupWindow.showAsDropDown(view);
    }

    private void setPopupWindowView(View v) {
        menu_introduction = v.findViewById(R.id.read_menu_introduction);
        menu_feedback = v.findViewById(R.id.read_menu_feedback);
        menu_introduction.setOnClickListener(this);
        menu_feedback.setOnClickListener(this);
    }

    /**
     * 显示控制器
     */
    private void setShowDialog(){
        read_appBar.setVisibility(View.VISIBLE);
        read_bottom.setVisibility(View.VISIBLE);
        // The comment bar slides out while the menus slide in.
        tv_comment.startAnimation(mBottomOutAnim);
        tv_comment.setVisibility(View.GONE);
        // Only the button that switches away from the current mode is shown.
        if (MyApplication.isNight) {
            faBtn_toSun.setVisibility(View.VISIBLE);
        }else {
            faBtn_toNight.setVisibility(View.VISIBLE);
        }
        read_appBar.startAnimation(mTopInAnim);
        read_bottom.startAnimation(mBottomInAnim);
        // With 0 or 1 chapters the seek bar is disabled, since its max would be 0. With more
        // chapters it is enabled, max is the count minus one and progress is the current chapter.
        if (mPageLoader.getReadingModel().getChapterModels().size() == 0) {
            progress_chapter.setEnabled(false);
        }else if(mPageLoader.getReadingModel().getChapterModels().size()==1){
            progress_chapter.setEnabled(false);
        }else {
            progress_chapter.setEnabled(true);
            progress_chapter.setMax(mPageLoader.getReadingModel().getChapterModels().size() - 1);
            // For example 120 chapters give max 119, and reading chapter 40 puts the thumb at 40.
            progress_chapter.setProgress(mPageLoader.getChapterPos());
        }
        // The system bars are shown together with the menus.
        ImmersionBar.with(ReadActivity.this).hideBar(BarHide.FLAG_SHOW_BAR).init();
        isDialogShow = true;
    }

    private void setHideDialog(){
        // The reverse of setShowDialog: the exit animations start, the menus go GONE and the
        // comment bar slides back in.
        read_appBar.startAnimation(mTopOutAnim);
        read_bottom.startAnimation(mBottomOutAnim);
        read_appBar.setVisibility(View.GONE);
        read_bottom.setVisibility(View.GONE);
        tv_comment.setVisibility(View.VISIBLE);
        tv_comment.startAnimation(mBottomInAnim);
        // Bar hiding follows MyApplication.isFullScreen, as in onCreate.
        if (MyApplication.isFullScreen)
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        else
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        if (MyApplication.isNight) {
            faBtn_toSun.setVisibility(View.GONE);
        }else {
            faBtn_toNight.setVisibility(View.GONE);
        }
        isDialogShow = false;
    }

    //电量和时间变化接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level extra, or 0 when missing, is passed unchanged to the loader.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                mPageLoader.updateBattery(level);
            }else if(intent.getAction().equals((Intent.ACTION_TIME_TICK))){
                // Once a minute the loader is told to update its time.
                mPageLoader.updateTime();
            }
        }
    };

    /**
     * Reads through the loader's reading model, so it reflects catalogue and position changes made
     * during reading.
     */
    public BookModel getBookModel() {
        return mPageLoader.getReadingModel().getBookModel();
    }

    /**
     * Returns the loader's catalogue, which getChapterModels replaces when the server reply
     * arrives.
     */
    public List<BookChapterModel> getChapterList() {
        return mPageLoader.getReadingModel().getChapterModels();
    }

    public int getPosition() {
        return mPageLoader.getChapterPos();
    }

    public int getCommentType() {
        return commentType;
    }

    public FloorComment getFloorComment() {
        return floorComment;
    }

    /**
     * Last floor comment received through CommentEvent; null until one arrives.
     */
    private FloorComment floorComment;

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }

    /**
     * Name and sn from the last CommentEvent; both null before any arrives.
     */
    private String name;
    private String sn;

    /**
     * Reads every bookmark of every book and scans them in memory; a duplicate needs the same
     * chapter position, page, book id and local URL. TextUtils.equals treats two null URLs as
     * equal, so online books without a local URL still match each other.
     */
    private void addMark() throws Exception{
        List<BookMarkDB> markDB = new Select().from(BookMarkDB.class).queryList();
        // An empty table skips the scan and inserts straight away.
        if(markDB==null||markDB.size()==0){
            BookMarkDB bookMarkDB = new BookMarkDB();
            bookMarkDB.setBookId(bookModel.getBookid());
            bookMarkDB.setLocalUrl(bookModel.getLocalUrl());
            // The chapter name is looked up in the loader's catalogue at the current chapter
            // position; a position outside the list throws, and onClick catches that.
            bookMarkDB.setChapterName(mPageLoader.getReadingModel().getChapterModels().get(mPageLoader.getChapterPos()).getChaptername());
            bookMarkDB.setPosition(mPageLoader.getChapterPos());
            bookMarkDB.setPageNum(mPageLoader.getPagePos());
            // The text of the current page is stored with the position.
            bookMarkDB.setLastString(mPageLoader.getPageString());
            bookMarkDB.insert();
            ToastUtils.showToast(ReadActivity.this,"书签添加成功");
        }else {
            boolean isIn = false;
            for(BookMarkDB bookMarkDB:markDB){
                if(bookMarkDB.getPosition()==mPageLoader.getChapterPos()&&bookMarkDB.getPageNum()==mPageLoader.getPagePos()&&
                        bookMarkDB.getBookId()==bookModel.getBookid()&&TextUtils.equals(bookMarkDB.getLocalUrl(),bookModel.getLocalUrl())){
                    isIn=true;
                    break;
                }
            }
            if(isIn){
                ToastUtils.showToast(ReadActivity.this,"书签已存在");
            }else {
                BookMarkDB bookMarkDB = new BookMarkDB();
                bookMarkDB.setBookId(bookModel.getBookid());
                bookMarkDB.setLocalUrl(bookModel.getLocalUrl());
                bookMarkDB.setChapterName(mPageLoader.getReadingModel().getChapterModels().get(mPageLoader.getChapterPos()).getChaptername());
                bookMarkDB.setPosition(mPageLoader.getChapterPos());
                bookMarkDB.setPageNum(mPageLoader.getPagePos());
                bookMarkDB.setLastString(mPageLoader.getPageString());
                bookMarkDB.insert();
                ToastUtils.showToast(ReadActivity.this,"书签添加成功");
            }
        }



    }

    /**
     * Stores the catalogue as one JSON string per book: an existing row is updated at once on the
     * calling thread, otherwise a new row is inserted in an asynchronous transaction. An empty
     * list stores nothing, so a saved catalogue is never replaced by an empty one.
     */
    private void saveChapter(final List<BookChapterModel> chapterModels){
        if(chapterModels.size()>0){
            final Gson json = new Gson();
            List<BookChapterDB> bookChapters = SQLite.select().from(BookChapterDB.class)
                    .where(BookChapterDB_Table.BookId.is(bookModel.getBookid()))
                    .queryList();
            // Any row found for this book id makes it an update rather than an insert.
            if(bookChapters.size()>0){
                SQLite.update(BookChapterDB.class).set(BookChapterDB_Table.chapters.eq(json.toJson(chapterModels)))
                        .where(BookChapterDB_Table.BookId.eq(bookModel.getBookid()))
                        .execute();
            }else {
                // The insert runs in a transaction after this method has returned, so the row may
                // not exist yet when the caller continues.
                FlowManager.getDatabase(AppDataBase.class)
                        .beginTransactionAsync(new ITransaction() {
                            @Override
                            public void execute(DatabaseWrapper databaseWrapper) {
                                BookChapterDB bookChapterDB = new BookChapterDB();
                                bookChapterDB.setBookId(bookModel.getBookid());
                                bookChapterDB.setChapters(json.toJson(chapterModels));
                                bookChapterDB.save(databaseWrapper);
                            }
                        })
                        .build()
                        .execute();
            }
        }
    }

    /**
     * Restores the catalogue written by saveChapter; with no row, chapterModels keeps its previous
     * value, which at startup is the empty list.
     */
    private void loadChapter(){
        Gson json = new Gson();
        BookChapterDB chapterDB = SQLite.select().from(BookChapterDB.class)
                .where(BookChapterDB_Table.BookId.eq(bookModel.getBookid())).querySingle();
        if(chapterDB!=null){
            // Gson needs the TypeToken to rebuild a List of BookChapterModel instead of a list of
            // generic maps.
            chapterModels = json.fromJson(chapterDB.getChapters(),new TypeToken<List<BookChapterModel>>(){}.getType());
            bookReadingModel.setChapterModels(chapterModels);
        }
    }

    /**
     * Asks the server for this book's catalogue, posting the book id as the only form field.
     */
    private void getChapterModels() {
        if (MyApplication.isNet&&mPageLoader!=null) {
            //访问网络
            final Gson json = new Gson();
            try {
                HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                    @Override
                    public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                        // If parsing throws, the error is printed and the default-constructed
                        // MsgResult is tested instead.
                        MsgResult msg = new MsgResult();
                        try {
                            msg = json.fromJson(result, MsgResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (msg.getState() == 200) {
                            // The data field is serialised again and re-parsed to turn Gson's
                            // generic object into typed chapter models.
                            chapterModels = json.fromJson(json.toJson(msg.getData()), new TypeToken<List<BookChapterModel>>() {
                            }.getType());
                            if (chapterModels.size() > 0) {
                                if(mPageLoader==null)
                                    return;
                                // The new list replaces the reading model's catalogue here, but
                                // the loader reloads it only when PageLoaderRefreshEvent(false)
                                // reaches refreshPageLoader on the main thread.
                                mPageLoader.getReadingModel().setChapterModels(chapterModels);
                                saveChapter(chapterModels);
                                EventBus.getDefault().post(new PageLoaderRefreshEvent(false));
                            } else {
                                // An empty catalogue, a non-200 state and each network failure all
                                // post the same error event, which showError acts on only while a
                                // page is loading.
                                EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                            }
                        } else {
                            EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                        }
                    }

                    @Override
                    public void unKnown() {
                        EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                    }

                    @Override
                    public void timeoutException() {
                        EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                    }

                    @Override
                    public void connectError() {
                        EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                    }
                });
                System.out.println(bookModel.getBookid());
                httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_CHAPTER, "bookid", String.valueOf(bookModel.getBookid()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the loader shows a chapter error immediately.
            mPageLoader.chapterError();
        }
    }

    /**
     * Downloads one chapter's text, stores it through saveContent and posts
     * PageLoaderRefreshEvent(true); every failure path posts PageLoaderErrorEvent(true).
     */
    private void getChapterContent(final BookChapterModel chapter){
        // A null chapter ends with a toast asking to reopen the screen, and no request is sent.
        if(chapter==null) {
            ToastUtils.showToast(ReadActivity.this,"请重新进入界面");
            return;
        }
        Gson json = new Gson();
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    ContentMsgResult msg = new ContentMsgResult();
                    try {
                        msg = json.fromJson(result, ContentMsgResult.class);
                    }catch (Exception e){e.printStackTrace();}
                    if(msg.getState()==200){
                        ContentMsg msgs = json.fromJson(json.toJson(msg.getData()),ContentMsg.class);
                        // The payload's a field holds a list of content models; only its first
                        // element is stored.
                        List<BookContentModel> contentModels = json.fromJson(json.toJson(msgs.getA()),new TypeToken<List<BookContentModel>>(){}.getType());
                        if(contentModels==null||contentModels.size()==0)
                            EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                        else {
                            BookContentModel contentModel = contentModels.get(0);
                            if(contentModel!=null){
                                saveContent(contentModel);
                                EventBus.getDefault().post(new PageLoaderRefreshEvent(true));
                            }else {
                                EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                            }
                        }
                    } else {
                        EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                    }
                }
                @Override
                public void unKnown() {
                    EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                }

                @Override
                public void timeoutException() {
                    EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                }

                @Override
                public void connectError() {
                    EventBus.getDefault().post(new PageLoaderErrorEvent(true));
                }
            });
            // The chapter's own book id and its chapter id are sent as form fields.
            httpClient.okHttpPost(Msgs.WEB_SERVER_IP,Msgs.WEB_SERVER_PORT,Msgs.NOVEL_CONTENT,"bookid",chapter.getBookid(),"chapterid",String.valueOf(chapter.getChapterid()),"","");
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Keeps the chapter in MyApplication.contentModels and writes its text to
     * bookPath/bookid/chapterid.bb, the same path setChapterContent checks before downloading.
     */
    private void saveContent(BookContentModel contentModel){
        if(contentModel!=null){
            MyApplication.contentModels.add(contentModel);
            String file = "" + Msgs.bookPath + "/" + contentModel.getBookid();
            FileUtils.setFileSelf(file);
            FileUtils.setChapterContent(file + "/" + contentModel.getChapterid() + ".bb", contentModel.getContent());
        }
    }

    @Override
    protected void onPause() {
        // The reading position is saved through the loader whenever the activity leaves the
        // foreground; errors are printed so pausing never fails.
        super.onPause();
        MobclickAgent.onPause(this);
        try {
            mPageLoader.saveRecord();
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart, so the observer is off while the activity is not visible.
        if (mBrightObserver != null && isRegistered) {
            ContentResolver cr = this.getContentResolver();
            cr.unregisterContentObserver(mBrightObserver);
            isRegistered = false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Read on each key press, so a settings change applies to the next press.
        boolean isVolumeTurnPage = ReadSettingManager.getInstance().isVolumeTurnPage();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the menus and is consumed.
                if(isDialogShow){
                    setHideDialog();
                    return true;
                }
                // A book with no shelf row gets the add-to-shelf dialog; returning true keeps the
                // activity open until a button is pressed, and either button finishes it.
                BookShelfDB shelfDB = SQLite.select().from(BookShelfDB.class)
                        .where(BookShelfDB_Table.bookId.eq(bookModel.getBookid()))
                        .querySingle();
                if(shelfDB==null){
                    try {
                        showIntoShelf();
                    }catch(Exception e){e.printStackTrace();}
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isVolumeTurnPage) {
                    try {
                        // The loader's result tells the system whether the key was handled; if it
                        // throws, control falls through to the default handling.
                        return mPageLoader.skipToPrePage();
                    }catch(Exception e){e.printStackTrace();}
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isVolumeTurnPage) {
                    try {
                        return mPageLoader.skipToNextPage();
                    }catch(Exception e){e.printStackTrace();}
                }
                break;
        }
        return super.onKeyDown(keyCode,event);
    }

    private void showIntoShelf() throws Exception{
        // The dialog is not cancellable, so it closes only through one of its two buttons.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("提示").setMessage("是否加入书架").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BookShelfDB shelfDB = new BookShelfDB();
                shelfDB.setBookId(mPageLoader.getReadingModel().getBookModel().getBookid());
                shelfDB.setBookName(mPageLoader.getReadingModel().getBookModel().getBookname());
                shelfDB.setAuthor(mPageLoader.getReadingModel().getBookModel().getAutor());
                shelfDB.setUrl(mPageLoader.getReadingModel().getBookModel().getImage());
                shelfDB.setIntroduction(mPageLoader.getReadingModel().getBookModel().getIntroduction());
                // A book id of 0 marks the shelf entry as local.
                if (mPageLoader.getReadingModel().getBookModel().getBookid() == 0)
                    shelfDB.setLocal(true);
                shelfDB.setChapter(mPageLoader.getChapterPos());
                shelfDB.setPageNum(mPageLoader.getPagePos());
                shelfDB.setLastTime(mPageLoader.getReadingModel().getBookModel().getLasttime());
                // The last read time is the current wall-clock time in milliseconds.
                shelfDB.setLastReadTime(System.currentTimeMillis());
                shelfDB.setLastChapter(mPageLoader.getReadingModel().getBookModel().getLastchapter());
                shelfDB.setStatus(mPageLoader.getReadingModel().getBookModel().getStatus());
                shelfDB.setType(mPageLoader.getReadingModel().getBookModel().getType());
                shelfDB.setSortId(mPageLoader.getReadingModel().getBookModel().getSortid());
                shelfDB.setLocalUrl(mPageLoader.getReadingModel().getBookModel().getLocalUrl());
                shelfDB.setLocalSize(mPageLoader.getReadingModel().getBookModel().getLocalSize());
                shelfDB.setLocalName(mPageLoader.getReadingModel().getBookModel().getLocalName());
                shelfDB.setRead(true);
                shelfDB.setUpdate(false);
                shelfDB.save();
                // The shelf is told to refresh before the activity finishes.
                EventBus.getDefault().post(new ShelfRefreshEvent(true));
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    /**
     * Caches a list of chapters for offline reading: first makes sure the book has a shelf row,
     * filled with the same fields showIntoShelf writes, then, when online, requests each chapter
     * whose file is missing.
     */
    public void setChapterContent(final List<BookChapterModel> chapters){
        BookShelfDB shelfDB = SQLite.select().from(BookShelfDB.class)
                .where(BookShelfDB_Table.bookId.eq(bookModel.getBookid()))
                .querySingle();
        if(shelfDB==null){
            BookShelfDB newShelfDB = new BookShelfDB();
            newShelfDB.setBookId(mPageLoader.getReadingModel().getBookModel().getBookid());
            newShelfDB.setBookName(mPageLoader.getReadingModel().getBookModel().getBookname());
            newShelfDB.setAuthor(mPageLoader.getReadingModel().getBookModel().getAutor());
            newShelfDB.setUrl(mPageLoader.getReadingModel().getBookModel().getImage());
            newShelfDB.setIntroduction(mPageLoader.getReadingModel().getBookModel().getIntroduction());
            if (mPageLoader.getReadingModel().getBookModel().getBookid() == 0)
                newShelfDB.setLocal(true);
            newShelfDB.setChapter(mPageLoader.getChapterPos());
            newShelfDB.setPageNum(mPageLoader.getPagePos());
            newShelfDB.setLastTime(mPageLoader.getReadingModel().getBookModel().getLasttime());
            newShelfDB.setLastReadTime(System.currentTimeMillis());
            newShelfDB.setLastChapter(mPageLoader.getReadingModel().getBookModel().getLastchapter());
            newShelfDB.setStatus(mPageLoader.getReadingModel().getBookModel().getStatus());
            newShelfDB.setType(mPageLoader.getReadingModel().getBookModel().getType());
            newShelfDB.setSortId(mPageLoader.getReadingModel().getBookModel().getSortid());
            newShelfDB.setLocalUrl(mPageLoader.getReadingModel().getBookModel().getLocalUrl());
            newShelfDB.setLocalSize(mPageLoader.getReadingModel().getBookModel().getLocalSize());
            newShelfDB.setLocalName(mPageLoader.getReadingModel().getBookModel().getLocalName());
            newShelfDB.setRead(true);
            newShelfDB.setUpdate(false);
            newShelfDB.save();
            EventBus.getDefault().post(new ShelfRefreshEvent(true));
        }
        if(MyApplication.isNet){
            // Each chapter is checked and requested on the io scheduler; getCache reports nothing
            // back, so failed downloads are not noticed here.
            Observable.fromIterable(chapters).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<BookChapterModel>() {
                        @Override
                        public void accept(BookChapterModel bookChapterModel) throws Exception {
                            if(!FileUtils.isFileSave("" + Msgs.bookPath + "/" + bookChapterModel.getBookid() +
                                    "/" + bookChapterModel.getChapterid() + ".bb")){
                                getCache(bookChapterModel);
                            }
                        }
                    });
            // The success toast and the isCache flag are set as soon as the work is subscribed,
            // while the downloads are still running.
            ToastUtils.showToast(ReadActivity.this,"缓存成功");
            // The update matches by book id and so relies on the shelf row ensured above.
            SQLite.update(BookShelfDB.class)
                    .set(BookShelfDB_Table.isCache.eq(true))
                    .where(BookShelfDB_Table.bookId.eq(bookModel.getBookid()))
                    .execute();
        }else {
            ToastUtils.showToast(ReadActivity.this,"缓存失败");
        }
    }

    /**
     * Same request and parsing as getChapterContent but posts no events: successes are saved
     * quietly and failures are ignored, so background caching never changes the page being read.
     */
    private void getCache(final BookChapterModel model){
        Gson json = new Gson();
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    ContentMsgResult msg = new ContentMsgResult();
                    try {
                        msg = json.fromJson(result, ContentMsgResult.class);
                    }catch (Exception e){e.printStackTrace();}
                    if(msg.getState()==200){
                        ContentMsg msgs = json.fromJson(json.toJson(msg.getData()),ContentMsg.class);
                        List<BookContentModel> contentModels = json.fromJson(json.toJson(msgs.getA()),new TypeToken<List<BookContentModel>>(){}.getType());
                        if(contentModels!=null&&contentModels.size()!=0){
                            BookContentModel contentModel = contentModels.get(0);
                            if(contentModel!=null){
                                saveContent(contentModel);
                            }
                        }
                    }
                }
                @Override
                public void unKnown() {

                }

                @Override
                public void timeoutException() {

                }

                @Override
                public void connectError() {

                }
            });
            httpClient.okHttpPost(Msgs.WEB_SERVER_IP,Msgs.WEB_SERVER_PORT,Msgs.NOVEL_CONTENT,"bookid",model.getBookid(),"chapterid",String.valueOf(model.getChapterid()),"","");
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus and the broadcast receiver are released before the loader is closed and set to
        // null, so neither can call into the loader after that.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        // removeCallbacksAndMessages(null) drops both pending timers at once.
        mTimeHandler.removeCallbacksAndMessages(null);
        mPageLoader.closeBook();
        mPageLoader = null;
    }
}
