package com.calrerel.utils;

import android.content.res.Resources;

/**
 * Screen unit conversion.
 */
public class ScreenUtils {

    /**
     * dp to pixels at the screen's density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
