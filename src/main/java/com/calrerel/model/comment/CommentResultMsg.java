/*
 * Holds a comment-list reply; data is typed directly as CommentMsg instead of being kept as an
 * Object.
 */
package com.calrerel.model.comment;

/**
 * Reply of app/UserCommelist: {"state":200,"data":{"data":{"pagenum":N},"list":[FloorComment...]}}.
 */
public class CommentResultMsg {

    private int state;
    private CommentMsg data;

    public int getState() {
        return state;
    }

    public CommentMsg getData() {
        return data;
    }
}
