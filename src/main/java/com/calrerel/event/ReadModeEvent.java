/*
 * Carries one PageMode value, set by the constructor and replaceable later; the constructor stores
 * whatever it is given, null included.
 */
package com.calrerel.event;

import com.calrerel.ui.view.page.PageMode;

public class ReadModeEvent {

    private PageMode pageMode;

    public ReadModeEvent(PageMode pageMode) {
        this.pageMode = pageMode;
    }

    public PageMode getPageMode() {
        return pageMode;
    }

    public void setPageMode(PageMode pageMode) {
        this.pageMode = pageMode;
    }
}
