/*
 * A LinearLayout filled from R.layout.layout_line; the shorter constructors delegate to the
 * three-argument one, which inflates that layout with this view as its root, so every instance
 * gets the same children.
 */
package com.calrerel.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calrerel.R;

public class LineView extends LinearLayout {

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_line, this);
    }
}
