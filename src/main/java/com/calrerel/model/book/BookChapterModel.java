/*
 * Holds one catalogue entry and passes it between Android components as a Parcel, written as
 * bookid, chapterid and chaptername in a fixed order.
 */
package com.calrerel.model.book;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One catalogue entry (JSON bookid, chapterid, chaptername). The same JSON is the catalogue cache
 * in BookChapterDB. Parcelable for the "bookChapterModel" extra.
 */
public class BookChapterModel implements Parcelable {

    /**
     * bookid has no setter; within this class only the Parcel constructor assigns it.
     */
    private int bookid;
    private int chapterid;
    private String chaptername;

    public BookChapterModel() {
    }

    /**
     * Reads in the order writeToParcel wrote the fields (int, int, string); changing one side
     * without the other shifts every later value.
     */
    protected BookChapterModel(Parcel in) {
        bookid = in.readInt();
        chapterid = in.readInt();
        chaptername = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookid);
        dest.writeInt(chapterid);
        dest.writeString(chaptername);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookChapterModel> CREATOR = new Creator<BookChapterModel>() {
        @Override
        public BookChapterModel createFromParcel(Parcel in) {
            return new BookChapterModel(in);
        }

        @Override
        public BookChapterModel[] newArray(int size) {
            return new BookChapterModel[size];
        }
    };

    public int getBookid() {
        return bookid;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public String getChaptername() {
        return chaptername;
    }

    public void setChaptername(String chaptername) {
        this.chaptername = chaptername;
    }
}
