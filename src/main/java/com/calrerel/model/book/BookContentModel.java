package com.calrerel.model.book;

/**
 * The text of one chapter (JSON bookid, chapterid, content), an element of ContentMsg.a.
 */
public class BookContentModel {

    private int bookid;
    private int chapterid;
    private String content;

    public int getBookid() {
        return bookid;
    }

    public int getChapterid() {
        return chapterid;
    }

    public String getContent() {
        return content;
    }
}
