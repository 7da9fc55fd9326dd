// A plain stand-in for the GDT ad service (com.qq.e): the ad network always answers "no ad".
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * A splash ad request; the answer is always onNoAD, posted to the main thread.
 */
public class SplashAD {

    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(AdError.noAd());
            }
        });
    }
}
