// A small working replacement of the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), written from its callers.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The refresh header: a spinner shown above the content while a refresh runs.
 */
public class ProgressLayout extends FrameLayout {

    public ProgressLayout(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
