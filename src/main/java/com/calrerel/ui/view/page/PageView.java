/*
 * Custom view that keeps the rendered page in a bitmap and turns pages by touch or by call. On
 * each non-zero size change it allocates two full-size bitmaps and passes the size to
 * PageLoader.prepareDisplay; the loader then draws into mCurBitmap through drawCurPage. A turn
 * copies the current bitmap into mOldBitmap, asks the loader to move, then animates between the
 * two bitmaps by mAnimProgress according to mPageMode. Taps split into a centre menu zone and side
 * zones. A drag takes its direction from the movement that first passes the touch slop.
 */
package com.calrerel.ui.view.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.calrerel.common.ReadSettingManager;
import com.calrerel.model.book.BookReadingModel;

/**
 * 阅读页：显示 PageLoader 画好的页，点中间呼出菜单，点两侧或滑动翻页
 */
public class PageView extends View {

    /**
     * Milliseconds per turn animation.
     */
    private static final int ANIM_DURATION = 300;

    private PageLoader mPageLoader;
    private TouchListener mTouchListener;
    /**
     * Used until the loader's constructor calls setPageMode with the saved mode.
     */
    private PageMode mPageMode = PageMode.SIMULATION;

    /** 当前页 */
    private Bitmap mCurBitmap;
    /** 翻页动画中被翻走的页 */
    private Bitmap mOldBitmap;
    private ValueAnimator mAnimator;
    private float mAnimProgress;
    private boolean isNextAnim;

    /**
     * Distance in pixels a finger must travel before the gesture counts as a drag rather than a
     * tap.
     */
    private int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private boolean isMove;
    /** 第一次滑动的方向：true 为下一页 */
    private boolean isFirstNext;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 取得这本书的加载器：本地书读文件，网络书读缓存或向服务器要
     */
    public PageLoader getPageLoader(BookReadingModel model, ViewGroup container) {
        // One loader per view; later calls return it unchanged and ignore their arguments.
        if (mPageLoader != null) {
            return mPageLoader;
        }
        // A missing model or book model falls through to NetPageLoader.
        if (model != null && model.getBookModel() != null && model.getBookModel().isLocal()) {
            mPageLoader = new LocalPageLoader(this, model);
        } else {
            mPageLoader = new NetPageLoader(this, model);
        }
        // If the view was already sized, onSizeChanged will not fire again, so the loader is
        // prepared here.
        if (isPrepare()) {
            mPageLoader.prepareDisplay(getWidth(), getHeight());
        }
        return mPageLoader;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
        endAnim();
    }

    /**
     * True only between a non-zero size change and releaseBitmap.
     */
    boolean isPrepare() {
        return mCurBitmap != null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, since Bitmap.createBitmap rejects zero dimensions.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Stops any animation that still refers to the bitmaps about to be replaced.
        endAnim();
        mCurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mOldBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (mPageLoader != null) {
            mPageLoader.prepareDisplay(w, h);
        }
    }

    /** 重画当前页 */
    void drawCurPage() {
        if (mCurBitmap == null || mPageLoader == null) {
            return;
        }
        mPageLoader.drawPage(mCurBitmap);
        invalidate();
    }

    void releaseBitmap() {
        endAnim();
        mCurBitmap = null;
        mOldBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurBitmap == null) {
            return;
        }
        // With no animation running, only the current page is shown.
        if (mAnimator == null || mOldBitmap == null) {
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float p = mAnimProgress;
        int dir = isNextAnim ? 1 : -1;
        switch (mPageMode) {
            case SLIDE:
                // Example for a forward SLIDE at p = 0.25 and w = 1000: the old page is drawn at x
                // = -250 and the new page at x = 750.
                canvas.drawBitmap(mOldBitmap, -dir * p * w, 0, null);
                canvas.drawBitmap(mCurBitmap, dir * (1 - p) * w, 0, null);
                break;
            case SCROLL:
                canvas.drawBitmap(mOldBitmap, 0, -dir * p * h, null);
                canvas.drawBitmap(mCurBitmap, 0, dir * (1 - p) * h, null);
                break;
            default:
                // 覆盖（仿真同样以覆盖的方式画出）：上面的页盖过或移开
                if (isNextAnim) {
                    canvas.drawBitmap(mCurBitmap, 0, 0, null);
                    canvas.drawBitmap(mOldBitmap, -p * w, 0, null);
                } else {
                    canvas.drawBitmap(mOldBitmap, 0, 0, null);
                    canvas.drawBitmap(mCurBitmap, -(1 - p) * w, 0, null);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below keeps the view receiving the rest of the gesture.
        super.onTouchEvent(event);
        if (mPageLoader == null) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                isMove = false;
                // Returning false on ACTION_DOWN drops the whole gesture when the listener refuses
                // it.
                if (mTouchListener != null && !mTouchListener.onTouch()) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMove) {
                    // SCROLL measures vertical movement, the other modes horizontal; a negative
                    // delta means the next page.
                    float d = mPageMode == PageMode.SCROLL ? y - mStartY : x - mStartX;
                    if (Math.abs(x - mStartX) > mTouchSlop || Math.abs(y - mStartY) > mTouchSlop) {
                        isMove = true;
                        isFirstNext = d < 0;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMove) {
                    int w = getWidth();
                    int h = getHeight();
                    // The centre zone is the middle three fifths of the width and the middle third
                    // of the height: on 1000 x 1800 that is x 200..800 and y 600..1200.
                    if (x > w / 5f && x < w * 4 / 5f && y > h / 3f && y < h * 2 / 3f) {
                        if (mTouchListener != null) {
                            mTouchListener.center();
                        }
                    } else if (x < w / 2f && !ReadSettingManager.getInstance().isReadLeftRight()) {
                        // 左右翻页打开时两侧都翻下一页
                        turnPrev();
                    } else {
                        turnNext();
                    }
                } else {
                    float d = mPageMode == PageMode.SCROLL ? y - mStartY : x - mStartX;
                    boolean next = d < 0;
                    // The final delta is compared with the first direction, so a drag that ends
                    // reversed or at its start turns nothing.
                    if (d == 0 || next != isFirstNext) {
                        // 滑回去了：取消翻页
                        if (mTouchListener != null) {
                            mTouchListener.cancel();
                        }
                    } else if (next) {
                        turnNext();
                    } else {
                        turnPrev();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean turnPrev() {
        // The listener is told before the turn, even if the loader cannot move.
        if (mTouchListener != null) {
            mTouchListener.prePage();
        }
        return turn(false);
    }

    private boolean turnNext() {
        if (mTouchListener != null) {
            mTouchListener.nextPage();
        }
        return turn(true);
    }

    /** 翻页：先换页，再按翻页模式播动画（无效果时直接显示） */
    private boolean turn(boolean next) {
        // Ends any running animation, then copies the current page into mOldBitmap before the
        // loader's prev or next redraws mCurBitmap through drawCurPage.
        endAnim();
        if (mCurBitmap != null && mOldBitmap != null) {
            new Canvas(mOldBitmap).drawBitmap(mCurBitmap, 0, 0, null);
        }
        boolean turned = next ? mPageLoader.next() : mPageLoader.prev();
        // Animates only when the loader actually moved and the mode is not NONE.
        if (turned && mPageMode != PageMode.NONE && mOldBitmap != null) {
            isNextAnim = next;
            mAnimProgress = 0;
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(ANIM_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAnimProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once mAnimator is null, onDraw shows only the current bitmap.
                    mAnimator = null;
                    invalidate();
                }
            });
            mAnimator.start();
        }
        return turned;
    }

    private void endAnim() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            // The field is cleared before cancel, so onDraw stops using the old bitmap at once.
            mAnimator = null;
            animator.cancel();
            invalidate();
        }
    }

    /** 音量键等自动翻上一页 */
    boolean autoPrevPage() {
        // Unlike taps and swipes, these turns do not notify the touch listener.
        return mPageLoader != null && turn(false);
    }

    /** 音量键等自动翻下一页 */
    boolean autoNextPage() {
        return mPageLoader != null && turn(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer updates the view after detaching.
        endAnim();
    }

    /**
     * onTouch returning false drops a gesture at ACTION_DOWN. center is called on a middle tap,
     * prePage and nextPage before each tap or swipe turn, and cancel when a swipe ends reversed.
     */
    public interface TouchListener {
        boolean onTouch();

        void center();

        void prePage();

        void nextPage();

        void cancel();
    }
}
