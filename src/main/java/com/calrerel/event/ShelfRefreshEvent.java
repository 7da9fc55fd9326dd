/*
 * Holds a single refresh flag, set at construction and read or replaced through its accessors.
 */
package com.calrerel.event;

public class ShelfRefreshEvent {

    private boolean isRefresh;

    public ShelfRefreshEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
