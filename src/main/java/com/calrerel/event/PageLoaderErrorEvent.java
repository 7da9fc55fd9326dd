package com.calrerel.event;

/**
 * Carries one error flag: the catalogue or a chapter could not be loaded.
 */
public class PageLoaderErrorEvent {

    private boolean isError;

    public PageLoaderErrorEvent(boolean isError) {
        this.isError = isError;
    }

    public boolean isError() {
        return isError;
    }
}
