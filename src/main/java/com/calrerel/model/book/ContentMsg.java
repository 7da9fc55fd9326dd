/*
 * Holds a list of BookContentModel entries in the field a, read and written through a plain getter
 * and setter.
 */
package com.calrerel.model.book;

import java.util.List;

public class ContentMsg {
    private List<BookContentModel> a;

    public List<BookContentModel> getA() {
        return a;
    }

    public void setA(List<BookContentModel> a) {
        this.a = a;
    }
}
