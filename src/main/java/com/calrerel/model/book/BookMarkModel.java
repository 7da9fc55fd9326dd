/*
 * Plain bean for the bookmark list. It holds the same values as a BookMarkDB row except the
 * generated id, so a copy is a field-by-field set.
 */
package com.calrerel.model.book;

/**
 * One bookmark as the bookmark list shows it, copied from a BookMarkDB row.
 */
public class BookMarkModel {

    private int bookId;
    private String name;
    private String localUrl;
    private String chapterName;
    /**
     * position is a chapter index, as in BookMarkDB, and pageNum is the page inside it; the same
     * pair travels in ListContentEvent when a bookmark is picked.
     */
    private int position;
    private int pageNum;
    /**
     * Text of the marked page, taken from BookMarkDB.lastString.
     */
    private String lastString;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
