/*
 * Wraps one mutable flag, isRunInBackground, set at construction and readable or replaceable later
 * through its accessors.
 */
package com.calrerel.event;

public class OpenPageEvent {

    private boolean isRunInBackground;

    public OpenPageEvent(boolean isRunInBackground) {
        this.isRunInBackground = isRunInBackground;
    }

    public boolean isRunInBackground() {
        return isRunInBackground;
    }

    public void setRunInBackground(boolean runInBackground) {
        isRunInBackground = runInBackground;
    }
}
