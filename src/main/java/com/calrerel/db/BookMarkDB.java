package com.calrerel.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * 书签. One bookmark; BookMarkDB_Table reads and writes the public fields directly.
 */
public class BookMarkDB extends BaseModel {
    /**
     * Auto-increment primary key; 0 until the row is inserted, then filled in by the insert.
     */
    public int id;
    public int bookId;
    public String name;
    public String localUrl;
    public String chapterName;
    /**
     * Chapter index of the bookmark.
     */
    public int position;
    public int pageNum;
    /**
     * Text of the marked page.
     */
    public String lastString;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getLastString() {
        return lastString;
    }

    public void setLastString(String lastString) {
        this.lastString = lastString;
    }
}
