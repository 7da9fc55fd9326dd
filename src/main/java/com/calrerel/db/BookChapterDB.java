/*
 * A model row that pairs an integer book id with a single chapters string. BaseModel supplies
 * persistence, and the table adapter reads and writes both fields through these accessors.
 */
package com.calrerel.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * 章节列表
 */
public class BookChapterDB extends BaseModel {
    public int BookId;
    public String chapters;

    public int getBookId() {
        return BookId;
    }

    public void setBookId(int bookId) {
        BookId = bookId;
    }

    public String getChapters() {
        return chapters;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
    }
}
