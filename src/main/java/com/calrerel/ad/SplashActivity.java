/*
 * Fetches a full-screen splash ad into the layout's container as soon as the activity is created,
 * then opens MainActivity once the ad is dismissed or reported missing. Dismissal goes through
 * next(), which works with onPause and onResume through the canJump flag so the activity only
 * finishes while in the foreground. The no-ad path instead waits until five seconds have passed
 * since the fetch. The static MyApplication.isHaveMain flag keeps MainActivity from starting
 * twice, and the intent can turn that launch off or supply another ad position.
 */
package com.calrerel.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.Constant;
import com.calrerel.common.MyApplication;
import com.calrerel.ui.activity.MainActivity;
import com.calrerel.utils.StatusBarUtil;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 开屏广告页，广告结束或无广告时进入主页。
 */
public class SplashActivity extends Activity implements SplashADListener {

    private SplashAD splashAD;
    private ViewGroup container;
    private TextView skipView;
    private ImageView splashHolder;
    private static final String SKIP_TEXT = "跳过 %d";    // 悬浮窗内容

    /**
     * Set true by onResume and cleared by onPause; next() finishes only when it is already true,
     * otherwise it just sets it.
     */
    public boolean canJump = false;
    private boolean needStartDemoList = true;   // 是否需要在开屏结束后启动主页
    /**
     * 为了防止无广告时造成视觉上类似于“闪退”的情况，从拉取广告开始算开屏最短持续时间
     */
    private int minSplashTimeWhenNoAD = 5000;
    /**
     * Time of the fetch, used by onNoAD to measure how long the screen has already been shown.
     */
    private long fetchSplashADTime = 0;
    /**
     * Main-thread handler for the delayed exit after a failed fetch; emptied in onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //隐藏虚拟导航键
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        setView();
        // The fetch runs after setView because it needs container and skipView to be bound.
        fetchSplashAD(this, container, skipView, Constant.APPID, getPosId(), this, 0);
    }

    private void setView(){
        container = this.findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);
        // A caller can pass need_start_demo_list=false to only show the ad and finish, without
        // opening MainActivity.
        needStartDemoList = getIntent().getBooleanExtra("need_start_demo_list", true);
    }

    /**
     * 拉取开屏广告
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param skipContainer 自定义的跳过按钮
     * @param appId         应用ID
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer,
                               String appId, String posId, SplashADListener adListener, int fetchDelay) {
        fetchSplashADTime = System.currentTimeMillis();
        splashAD = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    // 可通过 intent 的 pos_id 传入广告位ID，未传入时使用开屏广告位
    private String getPosId() {
        String posId = getIntent().getStringExtra("pos_id");
        return TextUtils.isEmpty(posId) ? PositionId.SPLASH_POS_ID : posId;
    }

    @Override
    public void onADDismissed() {
        next();
    }

    @Override
    public void onNoAD(AdError error) {
        long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//从拉广告开始到onNoAD已经消耗了多少时间
    	long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - alreadyDelayMills;//补足minSplashTimeWhenNoAD后再跳转
        // Example: if onNoAD arrives 1200 ms after the fetch, the exit runs after 3800 ms; if it
        // arrives after 6000 ms, it runs at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(needStartDemoList){
                    // isHaveMain is static, so a MainActivity already started in this process is
                    // not launched again.
                    if(!MyApplication.isHaveMain){
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        MyApplication.isHaveMain = true;
                    }
                }
                SplashActivity.this.finish();
            }
        }, shouldDelayMills);
    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Example: 4600 ms left gives 4.6, which rounds to 5, so the label shows 5.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {

    }

    /**
     * If the activity is paused, for example after the user clicked the ad, this only sets
     * canJump; when the user comes back, onResume sees it true and calls next() again, which then
     * finishes.
     */
    private void next() {
        if (canJump) {
            if(needStartDemoList){
                if(!MyApplication.isHaveMain){
                    startActivity(new Intent(this, MainActivity.class));
                    MyApplication.isHaveMain = true;
                }
            }
            finish();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            next();
        }
        canJump = true;
        if(MyApplication.isNight){
            StatusBarUtil.setBackground(this, 0.6f);
        }else {
            StatusBarUtil.setBackground(this, 1.0f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so an ad dismissal while away waits for onResume instead of finishing at once.
        canJump = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending no-ad exit so it cannot start MainActivity or finish after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed here instead of reaching the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
