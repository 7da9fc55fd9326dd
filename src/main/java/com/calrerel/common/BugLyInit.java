package com.calrerel.common;

import android.os.Environment;

import com.calrerel.R;
import com.tencent.bugly.beta.Beta;

public class BugLyInit {

    /**
     * Only MyApplication calls this, on API 26 and above and before Bugly.init, so on older devices
     * these Beta fields keep their defaults.
     */
    public static void init(){
        /***** Beta高级设置 *****/

        /**
         * true表示初始化时自动检查升级
         * false表示不会自动检查升级，需要手动调用Beta.checkUpgrade()方法；
         */
        Beta.autoCheckUpgrade = true;

        /**
         * 设置升级检查周期为60s
         */
        Beta.upgradeCheckPeriod = 60 * 1000;

        /**
         * 设置启动延时为120s
         */
        Beta.initDelay = 1000 * 120;

        /**
         * 开启通知栏提示
         */
        Beta.enableNotification = true;

        /**
         * 设置通知栏大图标，largeIconId为项目中的图片资源；
         */
        Beta.largeIconId = R.drawable.welcome_2;

        /**
         * 设置状态栏小图标，smallIconId为项目中的图片资源id;
         */
        Beta.smallIconId = R.drawable.welcome_2;

        /**
         * 设置sd卡的Download为更新资源保存目录;
         */
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
