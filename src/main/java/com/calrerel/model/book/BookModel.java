/*
 * Represents one book everywhere in the app. It joins the server's data with local reading state
 * and the device-file details, and it travels between screens as a Parcel. The Parcel constructor
 * and writeToParcel list all 23 fields in the same order and with the same types, sending each
 * boolean as the int 1 or 0. equals and hashCode choose the identity from the local flag. As a
 * result, two instances of one book compare equal in equals-based collections and lookups even
 * when their reading position or flags differ.
 */
package com.calrerel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book. The server fields (bookid, bookname, autor, image, introduction, type, status, sortid,
 * lasttime, lastchapter, gender) come from its JSON; the rest is the app's own state copied from
 * the shelf and history tables. Parcelable for the "bookModel" extra.
 *
 * Two books are equal when both are local files with the same localUrl, or both are online books
 * with the same bookid (all local books have bookid 0).
 */
public class BookModel implements Parcelable {

    /**
     * This is the identity of an online book only; see equals for how local books are matched.
     */
    private int bookid;
    private String bookname;
    private String autor;
    private String image;
    private String introduction;
    private String type;
    private int status;
    private int sortid;
    private long lasttime;
    private String lastchapter;
    private String gender;

    /** reading position: chapter index and page in it */
    private int chapter;
    private int pageNum;
    /**
     * read, lastReadTime and lastReadChapter carry reading state copied from the shelf or history
     * row, not from the server JSON.
     */
    private boolean read;
    private long lastReadTime;
    private String lastReadChapter;
    /**
     * update and cache take the values of BookShelfDB.isUpdate and isCache; inShelf marks whether
     * the book is on the shelf.
     */
    private boolean inShelf;
    private boolean update;
    private boolean cache;

    /** a book file from the device */
    private boolean local;
    /**
     * These are meaningful only when local is true; localUrl is then the book's identity in equals
     * and hashCode.
     */
    private String localName;
    private String localUrl;
    private String localSize;

    public BookModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each boolean comes back through
     * in.readInt() != 0, so any nonzero int reads as true.
     */
    protected BookModel(Parcel in) {
        bookid = in.readInt();
        bookname = in.readString();
        autor = in.readString();
        image = in.readString();
        introduction = in.readString();
        type = in.readString();
        status = in.readInt();
        sortid = in.readInt();
        lasttime = in.readLong();
        lastchapter = in.readString();
        gender = in.readString();
        chapter = in.readInt();
        pageNum = in.readInt();
        read = in.readInt() != 0;
        lastReadTime = in.readLong();
        lastReadChapter = in.readString();
        inShelf = in.readInt() != 0;
        update = in.readInt() != 0;
        cache = in.readInt() != 0;
        local = in.readInt() != 0;
        localName = in.readString();
        localUrl = in.readString();
        localSize = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position. For
        // example, an extra int written after gender would be read back as chapter, and every
        // later field would shift by one.
        dest.writeInt(bookid);
        dest.writeString(bookname);
        dest.writeString(autor);
        dest.writeString(image);
        dest.writeString(introduction);
        dest.writeString(type);
        dest.writeInt(status);
        dest.writeInt(sortid);
        dest.writeLong(lasttime);
        dest.writeString(lastchapter);
        dest.writeString(gender);
        dest.writeInt(chapter);
        dest.writeInt(pageNum);
        // Each boolean is written as 1 for true and 0 for false; the constructor's != 0 test turns
        // it back into a boolean.
        dest.writeInt(read ? 1 : 0);
        dest.writeLong(lastReadTime);
        dest.writeString(lastReadChapter);
        dest.writeInt(inShelf ? 1 : 0);
        dest.writeInt(update ? 1 : 0);
        dest.writeInt(cache ? 1 : 0);
        dest.writeInt(local ? 1 : 0);
        dest.writeString(localName);
        dest.writeString(localUrl);
        dest.writeString(localSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookModel> CREATOR = new Creator<BookModel>() {
        @Override
        public BookModel createFromParcel(Parcel in) {
            return new BookModel(in);
        }

        @Override
        public BookModel[] newArray(int size) {
            return new BookModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BookModel)) return false;
        BookModel other = (BookModel) o;
        // If either side is local, both must be local and have equal localUrl, with two null URLs
        // counting as equal. For example, a local book and an online book that both have bookid 0
        // are never equal, because their local flags differ.
        if (local || other.local) {
            return local == other.local
                    && (localUrl == null ? other.localUrl == null : localUrl.equals(other.localUrl));
        }
        // Both books are online, so only bookid counts: two copies of book 42 at different
        // chapters or pages are equal.
        return bookid == other.bookid;
    }

    @Override
    public int hashCode() {
        // This matches equals: equal local books share localUrl and so its hash, and a null
        // localUrl hashes to 0. An online book hashes to its bookid, so book 7 hashes to 7.
        if (local) {
            return localUrl == null ? 0 : localUrl.hashCode();
        }
        return bookid;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSortid() {
        return sortid;
    }

    public void setSortid(int sortid) {
        this.sortid = sortid;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public String getLastchapter() {
        return lastchapter;
    }

    public void setLastchapter(String lastchapter) {
        this.lastchapter = lastchapter;
    }

    /**
     * gender has no setter; in this class only the Parcel constructor assigns it.
     */
    public String getGender() {
        return gender;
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
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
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

    public boolean isInShelf() {
        return inShelf;
    }

    public void setInShelf(boolean inShelf) {
        this.inShelf = inShelf;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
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
}
