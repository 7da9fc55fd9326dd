/*
 * Keeps one shelf entry as a DBFlow model. It has the same book and reading-position columns as
 * BookReadDB plus two flags: the server has a newer chapter, and chapters are cached to files.
 * Rows are keyed by an auto-increment id rather than by bookId, because every local book shares
 * bookId 0. A local row can therefore only be told apart by localUrl, the same key
 * BookModel.equals uses for local books, so a lookup by bookId alone cannot single out a local
 * book.
 */
package com.calrerel.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * 书架. One row per shelf entry; BookShelfDB_Table reads and writes the public fields directly.
 */
public class BookShelfDB extends BaseModel {
    /**
     * Auto-increment primary key; 0 until the row is inserted, then filled in by the insert.
     */
    public int id;
    /**
     * Server book id; 0 for a book read from a local file.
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
    /**
     * gender has no accessors in this class, so it is read and written only through the public
     * field.
     */
    public String gender;
    public String type;
    public int sortId;
    public int status;
    /**
     * chapter is a catalogue index and pageNum the page inside that chapter; together they are the
     * reading position copied into BookModel.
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
     * When isLocal is true, bookId stays 0, localUrl identifies the book, and localName and
     * localSize describe the file.
     */
    public boolean isLocal;
    public String localUrl;
    public String localSize;
    public String localName;
    /**
     * lastReadChapter has a getter but no setter, unlike lastReadTime, so it is written through
     * the public field.
     */
    public long lastReadTime;
    public String lastReadChapter;
    /**
     * The server has a newer chapter than the one last seen.
     */
    public boolean isUpdate;
    /**
     * Chapters of this book were cached to files.
     */
    public boolean isCache;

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

    public void setLocal(boolean local) {
        this.isLocal = local;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalSize() {
        return localSize;
    }

    public void setLocalSize(String localSize) {
        this.localSize = localSize;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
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

    /**
     * Only isUpdate has accessors; isCache is reached through its public field alone.
     */
    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        this.isUpdate = update;
    }
}
