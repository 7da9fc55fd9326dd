package com.calrerel.model.ranking;

/**
 * One page of books: current_page, last_page and the books (data, read again as a BookModel list).
 */
public class RankingPageModel {

    private int current_page;
    private int last_page;
    private Object data;

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public Object getData() {
        return data;
    }
}
