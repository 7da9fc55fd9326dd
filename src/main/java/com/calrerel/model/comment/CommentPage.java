package com.calrerel.model.comment;

/**
 * Paging of a comment list: pagenum is the number of pages.
 */
public class CommentPage {

    private int pagenum;

    public int getPagenum() {
        return pagenum;
    }
}
