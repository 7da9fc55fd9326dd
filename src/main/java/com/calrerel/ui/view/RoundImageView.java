/*
 * An ImageView that clips its drawing to a rectangle with separately sized rounded corners. The
 * constructor picks a layer type and reads the four radii from XML attributes. onLayout caches the
 * view size, and onDraw builds the corner path from those cached values and clips to it before the
 * image is drawn.
 */
package com.calrerel.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.calrerel.R;

public class RoundImageView extends AppCompatImageView {
    private int defaultRadius = 0;// 默认半径
    private int radius;// 圆角半径
    private int leftTop;
    private int rightTop;
    private int rightBottom;
    private int leftBottom;
    /**
     * Copies of the view size taken in onLayout; onDraw reads these rather than calling getWidth
     * and getHeight.
     */
    private float width, height;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Below API 18, clipPath is not supported on hardware-accelerated canvases, so those
        // devices fall back to a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        radius = a.getDimensionPixelOffset(R.styleable.RoundImageView_radius, defaultRadius);
        leftTop = a.getDimensionPixelOffset(R.styleable.RoundImageView_left_top_radius, defaultRadius);
        rightTop = a.getDimensionPixelSize(R.styleable.RoundImageView_right_top_radius, defaultRadius);
        rightBottom = a.getDimensionPixelOffset(R.styleable.RoundImageView_right_bottom_radius, defaultRadius);
        leftBottom = a.getDimensionPixelOffset(R.styleable.RoundImageView_left_bottom_radius, defaultRadius);
        // A corner left unset, or set to 0, takes the shared radius. With radius 10 and
        // left_top_radius 20 the corners become 20, 10, 10 and 10.
        leftTop = defaultRadius == leftTop ? radius : leftTop;
        rightTop = defaultRadius == rightTop ? radius : rightTop;
        rightBottom = defaultRadius == rightBottom ? radius : rightBottom;
        leftBottom = defaultRadius == leftBottom ? radius : leftBottom;

        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Clipping happens only when the view is wider than the larger left corner plus the larger
        // right corner, and taller by the same rule. With all corners at 10, a 100 by 50 view is
        // clipped, but a 15 by 15 view is drawn square.
        int w = Math.max(leftTop, leftBottom) + Math.max(rightTop, rightBottom);
        int h = Math.max(leftTop, rightTop) + Math.max(leftBottom, rightBottom);
        if (width > w && height > h) {
            Path path = new Path();
            // Each corner is a quadratic curve with its control point at the view's own corner.
            path.moveTo(leftTop, 0);
            path.lineTo(width - rightTop, 0);
            path.quadTo(width, 0, width, rightTop);
            path.lineTo(width, height - rightBottom);
            path.quadTo(width, height, width - rightBottom, height);
            path.lineTo(leftBottom, height);
            path.quadTo(0, height, 0, height - leftBottom);
            path.lineTo(0, leftTop);
            path.quadTo(0, 0, leftTop, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
