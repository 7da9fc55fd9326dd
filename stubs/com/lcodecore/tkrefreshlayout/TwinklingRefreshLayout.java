// A small working replacement of the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), written from its callers.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout around one content view. Pulling down while the content is at its top starts a
 * refresh; pulling up while it is at its end starts a load-more (when enabled). The default
 * header and footer, named by class, show while a refresh or a load-more runs.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    /** How far the finger must travel, in dp, for a pull to count. */
    private static final int PULL_DP = 60;

    private static String defaultHeader;
    private static String defaultFooter;

    private final int touchSlop;
    private final int pullDistance;
    private View content;
    private View header;
    private View footer;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pull;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (PULL_DP * context.getResources().getDisplayMetrics().density);
    }

    /** Names the View class (with a Context constructor) shown as the header of every layout. */
    public static void setDefaultHeader(String className) {
        defaultHeader = className;
    }

    /** Names the View class (with a Context constructor) shown as the footer of every layout. */
    public static void setDefaultFooter(String className) {
        defaultFooter = className;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = addIndicator(defaultHeader, Gravity.TOP);
        footer = addIndicator(defaultFooter, Gravity.BOTTOM);
    }

    private View addIndicator(String className, int gravity) {
        if (className == null) {
            return null;
        }
        View view;
        try {
            view = (View) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, pullDistance, gravity));
        return view;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** Starts a refresh on the next pass of the main loop, so a listener set just after still hears it. */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                beginRefresh();
            }
        });
    }

    /** Starts a load-more on the next pass of the main loop. */
    public void startLoadMore() {
        post(new Runnable() {
            @Override
            public void run() {
                beginLoadMore();
            }
        });
    }

    /** Ends a running refresh and tells the listener. */
    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        show(header, false, 0);
        if (listener != null) {
            listener.onFinishRefresh();
        }
    }

    /** Ends a running load-more and tells the listener. */
    public void finishLoadmore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        show(footer, false, 0);
        if (listener != null) {
            listener.onFinishLoadMore();
        }
    }

    private void beginRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        show(header, true, pullDistance);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void beginLoadMore() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        show(footer, true, -pullDistance);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private void show(View indicator, boolean visible, int contentOffset) {
        if (indicator != null) {
            indicator.setVisibility(visible ? VISIBLE : GONE);
            indicator.bringToFront();
        }
        if (content != null) {
            content.setTranslationY(indicator != null ? contentOffset : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return choosePull(ev.getY() - downY);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    choosePull(dy);
                }
                if (pull != 0 && content != null) {
                    // The content follows the finger at half speed, within the pull distance.
                    content.setTranslationY(pull > 0 ? Math.min(Math.max(dy, 0) / 2, pullDistance)
                            : Math.max(Math.min(dy, 0) / 2, -pullDistance));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                int pulled = pull;
                pull = 0;
                if (content != null && !refreshing && !loadingMore) {
                    content.setTranslationY(0);
                }
                if (up && pulled > 0 && dy >= pullDistance) {
                    beginRefresh();
                } else if (up && pulled < 0 && -dy >= pullDistance) {
                    beginLoadMore();
                }
                return true;
            default:
                return true;
        }
    }

    /** Decides from the finger's travel whether this gesture is a pull down or a pull up. */
    private boolean choosePull(float dy) {
        if (refreshing || loadingMore || content == null) {
            return false;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            pull = 1;
        } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            pull = -1;
        }
        return pull != 0;
    }
}
