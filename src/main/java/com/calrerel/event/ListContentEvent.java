package com.calrerel.event;

/**
 * Carries a chapter position and a page number picked in the catalogue or the bookmark list.
 */
public class ListContentEvent {

    private int position;

    private int pageNum;


    public ListContentEvent(int position, int pageNum) {
        this.position = position;
        this.pageNum = pageNum;
    }

    public int getPosition() {
        return position;
    }

    public int getPageNum() {
        return pageNum;
    }
}
