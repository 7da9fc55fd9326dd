package com.calrerel.model.book;

/**
 * Reply of app/ArticleContent: {"state":200,"data":{"a":[BookContentModel...]}}. data is kept as
 * parsed and read again as a ContentMsg.
 */
public class ContentMsgResult {

    private int state;
    private Object data;

    public int getState() {
        return state;
    }

    public Object getData() {
        return data;
    }
}
