/*
 * Sets up process-wide state and libraries when the app starts, and keeps static fields that
 * activities read and write directly, such as reader mode flags, book lists and login state.
 * onCreate stores the application context first, because SharedPre reaches it through
 * getsInstance. It then sets up analytics, the refresh layout defaults, the database, the upgrade
 * notification channel and crash reporting. A lifecycle callback counts resumed activities to
 * detect going to the background, and posts an OpenPageEvent on returning after ten minutes or
 * more.
 */
package com.calrerel.common;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.calrerel.db.BookShelfDB;
import com.calrerel.event.OpenPageEvent;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookContentModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.utils.NetStateUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {

    /**
     * 前台activity的数量(0 表示退到后台)
     */
    private int mCount = 0;
    /**记录进入后台的时间*/
    private long inBackTime;

    /**
     * 全局上下文
     */
    private static Context sInstance;


    /**
     * Returns null until onCreate has run, so any singleton built from it, such as SharedPre, must
     * be created after that.
     */
    public static Context getsInstance() {
        return sInstance;
    }

    /**
     * 是否已经显示mainactivity
     */
    public static boolean isHaveMain;

    /**书架是否显示列表模式*/
    public static boolean bookShelfModeList;
    /**书架的书籍列表*/
    public static List<BookModel> bookShelfModels = new ArrayList<>();
    /**本地的书籍列表*/
    public static List<BookShelfDB> bookShelf_db;
    /**最近阅读*/
    public static List<BookModel> lastBookModels = new ArrayList<>();
    public static boolean isReadHistory = true;
    /**当前阅读的书籍详情*/
    public static List<BookChapterModel> nowChapters = new ArrayList<>();
    /**预加载的章节详情*/
    public static List<BookContentModel> contentModels = new ArrayList<>();
    /**是否是夜间模式*/
    public static boolean isNight = false;
    /**是否开启保护眼睛模式*/
    public static boolean isProtectEyes = false;
    /** 是否在阅读的时候听书*/
    public static boolean isBookPlayer = false;
    /** 是否垂直滑动*/
    public static boolean isReadVertical = true;
    /** 是否全屏下阅读*/
    public static boolean isFullScreen = false;
    /** 是否连接上网络*/
    public static boolean isNet;
    /** 登录随机码*/
    public static String randomCode = "";
    /** 用户是否登录*/
    public static boolean isLogin;
    /**
     * A single dialog instance created in onCreate and shared by its callers.
     */
    public static LoadingDialogFragment loadingDialog;
    /** 反馈的类型*/
    public static int feedBackType;

    @Override
    public void onCreate() {
        super.onCreate();

        //公共属性
        sInstance = this;
        // Read once at startup; it changes later only if other code assigns it.
        isNet = NetStateUtils.isNetworkConnected(this);
        loadingDialog = new LoadingDialogFragment();

        UMConfigure.init(this,"YOUR_UMENG_APP_KEY"
                ,"NovelRead", UMConfigure.DEVICE_TYPE_PHONE,null);
        // Lets the analytics library collect page views automatically.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        //初始化刷新控件
        TwinklingRefreshLayout.setDefaultHeader(ProgressLayout.class.getName());
        // Default header and footer for TwinklingRefreshLayout, set at startup so that layouts
        // inflated later use them.
        TwinklingRefreshLayout.setDefaultFooter(LoadingView.class.getName());

        //初始化Flow
        FlowManager.init(this);

        //配置bugly及升级通知渠道
        // Notification channels exist from API 26; without one, upgrade notifications are not
        // shown there. Creating channel "001" again on later starts only updates it.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("001", "应用升级", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
            BugLyInit.init();
        }
        // Bugly reads the Beta settings above during init, so it comes after them.
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);


        initBackgroundCallBack();
    }

    /**
     * 初始化应用程序的前后台监听器
     */
    private void initBackgroundCallBack(){
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                //每有一个Activity进入前台，mCount就加1
                mCount ++;
                // inBackTime starts at 0, so the first resume after launch also posts the event.
                // 600000 ms is ten minutes: being away for 11 minutes posts OpenPageEvent(true),
                // while being away for 2 does not.
                if (System.currentTimeMillis()-inBackTime >= 600000){
                    EventBus.getDefault().post(new OpenPageEvent(true));
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                //所有activity不在前台后该值为0
                mCount--;
                // Going from activity A to B pauses A before B resumes, so mCount briefly reaches
                // 0 and sets inBackTime. B resumes milliseconds later, far below the threshold, so
                // no event is posted.
                if (mCount==0){
                    inBackTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
