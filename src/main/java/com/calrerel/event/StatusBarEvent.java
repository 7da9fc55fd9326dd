/*
 * Holds one dismiss flag; the constructor's isDismissStatus argument is stored as isDismiss and
 * exposed through isDismiss and setDismiss.
 */
package com.calrerel.event;

public class StatusBarEvent {

    private boolean isDismiss;

    public StatusBarEvent(boolean isDismissStatus) {
        this.isDismiss = isDismissStatus;
    }


    public boolean isDismiss() {
        return isDismiss;
    }

    public void setDismiss(boolean dismiss) {
        isDismiss = dismiss;
    }
}
