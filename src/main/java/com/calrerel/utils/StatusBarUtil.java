package com.calrerel.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shades the whole activity window: callers pass 0.6 for night mode, 0.8 for eye protection,
 * 0.5 behind a popup and 1.0 for normal.
 */
public class StatusBarUtil {

    /**
     * Sets the window's alpha (WindowManager.LayoutParams.alpha) to bgAlpha.
     */
    public static void setBackground(Activity activity, float bgAlpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.setAttributes(lp);
    }
}
