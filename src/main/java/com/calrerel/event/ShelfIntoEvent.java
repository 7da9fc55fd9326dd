/*
 * Pairs a shelf flag with a BookModel reference in one mutable object; the constructor stores both
 * as given, and each can be replaced independently through its setter.
 */
package com.calrerel.event;

import com.calrerel.model.book.BookModel;

public class ShelfIntoEvent {

    private boolean isIntoShelf;
    private BookModel bookModel;


    public ShelfIntoEvent(boolean isIntoShelf, BookModel bookModel) {
        this.isIntoShelf = isIntoShelf;
        this.bookModel = bookModel;
    }

    public boolean isIntoShelf() {
        return isIntoShelf;
    }

    public void setIntoShelf(boolean intoShelf) {
        isIntoShelf = intoShelf;
    }

    public BookModel getBookModel() {
        return bookModel;
    }

    public void setBookModel(BookModel bookModel) {
        this.bookModel = bookModel;
    }
}
