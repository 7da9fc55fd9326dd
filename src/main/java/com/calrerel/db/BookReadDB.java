/*
 * Keeps one book's reading history as a DBFlow model. It holds the book's descriptive columns, the
 * point where reading stopped (chapter, pageNum, lastReadChapter, lastReadTime) and, for a file on
 * the device, its local path, name and size. Callers fill it through setters or public fields and
 * persist it with the BaseModel calls.
 */
package com.calrerel.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * 阅读记录. One reading-history row per book; BookReadDB_Table reads and writes the public fields directly.
 */
public class BookReadDB extends BaseModel {
    /**
     * Primary key of BookReadDB_Table, so there is one history row per book id.
     */
    public int bookId;
    /**
     * These columns share their names with BookModel's server fields, except that author stands
     * where BookModel has autor.
     */
    public String bookName;
    public String url;
    public String author;
    public String introduction;
    public String gender;
    public String type;
    public int sortId;
    public int status;
    /**
     * As in BookModel, chapter is an index into the catalogue, not a chapter id, and pageNum is
     * the page within that chapter.
     */
    public int chapter;
    public int pageNum;
    /**
     * The accessors are isRead() and setRead(boolean), so the bean property is named read while
     * the column keeps the field name isRead.
     */
    public boolean isRead;
    public long lastTime;
    public String lastChapter;
    /**
     * isLocal, localUrl, localSize and localName have getters but no setters, so code outside this
     * class sets them through the public fields.
     */
    public boolean isLocal;
    public String localUrl;
    public String localSize;
    public String localName;
    /**
     * lastReadTime and lastReadChapter record the user's last read, kept apart from lastTime and
     * lastChapter.
     */
    public long lastReadTime;
    public String lastReadChapter;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * gender has a setter but no getter, so reads go through the public field.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        this.isRead = read;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getLocalSize() {
        return localSize;
    }

    public String getLocalName() {
        return localName;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getLastReadChapter() {
        return lastReadChapter;
    }

    public void setLastReadChapter(String lastReadChapter) {
        this.lastReadChapter = lastReadChapter;
    }
}
