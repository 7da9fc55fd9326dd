/*
 * Shows a full-screen welcome layout and makes sure storage and phone-state permissions are held,
 * asking for them when they are not. It then seeds three preference flags into static fields of
 * MyApplication and, two seconds later, opens SplashActivity and closes itself. Every path that
 * leaves the permission step calls setModel before setTime, so the flags are in place before the
 * next screen starts. A refused request still moves on and only adds a toast asking the user to
 * grant access in the phone's settings.
 */
package com.calrerel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.calrerel.R;
import com.calrerel.ad.SplashActivity;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class WelcomeActivity extends AppCompatActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Hides the system bars so the welcome layout fills the screen.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();

        // Only storage and phone state are checked here; location is asked for in initPermissions,
        // but a missing location grant alone does not start a request.
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)
                && XXPermissions.isHasPermission(this, Permission.READ_PHONE_STATE)) {
            setModel();
            setTime();
        } else {
            initPermissions();
        }

    }

    private void initPermissions(){

        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .permission(Permission.READ_PHONE_STATE)
                .permission(Permission.Group.LOCATION)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Both branches go on the same way; a partial grant only adds the settings
                        // toast.
                        if (isAll) {
                            setModel();
                            setTime();
                        } else {
                            setModel();
                            setTime();
                            ToastUtils.showToast(WelcomeActivity.this,"权限未正常授予，请在手机中设置");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // A denial, for good or not, moves on like a partial grant. When some
                        // were granted, hasPermission(granted, false) follows and moves on, so
                        // this goes on only when all five requested were denied.
                        if (denied.size() == Permission.Group.STORAGE.length + 1 + Permission.Group.LOCATION.length) {
                            setModel();
                            setTime();
                            ToastUtils.showToast(WelcomeActivity.this,"权限未正常授予，请在手机中设置");
                        }
                    }
                });
    }

    /**
     * For each of three keys, writes a default when the key has never been stored, then copies the
     * stored value into a MyApplication static so later screens can read the flag directly. Unlike
     * the other two keys, bookSort is seeded with true but read with a fallback of false.
     */
    private void setModel() {
        //第一次  isLogin为空
        if (!SharedPre.getInstance().contains("isLogin")) {
            SharedPre.getInstance().putBoolean("isLogin", false);
        }
        MyApplication.isLogin = SharedPre.getInstance().getBoolean("isLogin", false);

        if (!SharedPre.getInstance().contains("bookModel")) {
            SharedPre.getInstance().putBoolean("bookModel", false);
        }

        MyApplication.bookShelfModeList = SharedPre.getInstance().getBoolean("bookModel",false);

        if (!SharedPre.getInstance().contains("bookSort")) {
            SharedPre.getInstance().putBoolean("bookSort", true);
        }

        MyApplication.isReadHistory = SharedPre.getInstance().getBoolean("bookSort",false);
    }


    /**
     * Posts to a Handler on the calling thread's looper; after 2000 ms it starts SplashActivity
     * and finishes, so going back from the next screen does not land here.
     */
    private void setTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this,SplashActivity.class);

                startActivity(intent);
                finish();

            }
        }, 2000);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause below for session tracking; StatusBarUtil gets 0.6 in
        // night mode and 1.0 otherwise.
        MobclickAgent.onResume(this);
        if (MyApplication.isNight) {
            StatusBarUtil.setBackground(this, 0.6f);
        } else {
            StatusBarUtil.setBackground(this, 1.0f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
