/*
 * An ImageView showing R.drawable.loading that spins while attached to a window. A Runnable that
 * reposts itself advances the angle every 50 ms and invalidates, and onDraw rotates the canvas
 * about the centre before the image is drawn. Detaching clears needRotate, so the loop stops after
 * its next run.
 */
package com.calrerel.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.calrerel.R;

public class LoadingView extends AppCompatImageView {
    private int rotateDegree = 0;
    private boolean needRotate = false;

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.loading);
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        needRotate = true;
        post(new Runnable() {
            @Override
            public void run() {
                rotateDegree += 20;
                // Angles up to 360 are kept and anything past that wraps to 0, so the sequence
                // runs 340, 360, 0, 20.
                rotateDegree = rotateDegree <= 360 ? rotateDegree : 0;
                invalidate();
                if (needRotate) {
                    postDelayed(this, 50);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        needRotate = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(rotateDegree, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }
}
