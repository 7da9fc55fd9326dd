/*
 * Pairs one CommentPage with a list of FloorComment entries. The setters store the given
 * references without checks, and the getters return them as stored.
 */
package com.calrerel.model.comment;

import java.util.List;

public class CommentMsg {
    private CommentPage data;
    private List<FloorComment> list;

    public List<FloorComment> getList() {
        return list;
    }

    public void setList(List<FloorComment> list) {
        this.list = list;
    }

    public CommentPage getData() {
        return data;
    }

    public void setData(CommentPage data) {
        this.data = data;
    }
}
