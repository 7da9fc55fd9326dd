/*
 * Holds one mutable full-screen flag, set by the constructor and changeable through setFull.
 */
package com.calrerel.event;

public class ReadFullScreenEvent {
    private boolean isFull;

    public ReadFullScreenEvent(boolean isFull) {
        this.isFull = isFull;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setFull(boolean full) {
        isFull = full;
    }
}
