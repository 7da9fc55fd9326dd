package com.calrerel.model.book;

import java.util.List;

/**
 * What the reader opens: the book, its catalogue and the chapter and page to start at. The list
 * is stored as given and may be null.
 */
public class BookReadingModel {

    private BookModel bookModel;
    private List<BookChapterModel> chapterModels;
    private int lastChapter;
    private int lastPage;

    public BookModel getBookModel() {
        return bookModel;
    }

    public void setBookModel(BookModel bookModel) {
        this.bookModel = bookModel;
    }

    public List<BookChapterModel> getChapterModels() {
        return chapterModels;
    }

    public void setChapterModels(List<BookChapterModel> chapterModels) {
        this.chapterModels = chapterModels;
    }

    public int getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(int lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }
}
