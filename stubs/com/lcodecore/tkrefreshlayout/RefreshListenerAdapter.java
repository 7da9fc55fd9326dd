// A small working replacement of the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), written from its callers.
package com.lcodecore.tkrefreshlayout;

/**
 * What a {@link TwinklingRefreshLayout} tells its owner; override the calls of interest.
 */
public abstract class RefreshListenerAdapter {

    /** A refresh has started (a pull down at the top, or {@link TwinklingRefreshLayout#startRefresh()}). */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** A load-more has started (a pull up at the end, or {@link TwinklingRefreshLayout#startLoadMore()}). */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    /** The refresh has ended through {@link TwinklingRefreshLayout#finishRefreshing()}. */
    public void onFinishRefresh() {
    }

    /** The load-more has ended through {@link TwinklingRefreshLayout#finishLoadmore()}. */
    public void onFinishLoadMore() {
    }
}
