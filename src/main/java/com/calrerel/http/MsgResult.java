package com.calrerel.http;

/**
 * Reply {"state":200,"data":...}; data is kept as parsed and read again into the type the caller
 * needs. A reply that did not parse leaves state 0.
 */
public class MsgResult {

    private int state;
    private Object data;

    public int getState() {
        return state;
    }

    public Object getData() {
        return data;
    }
}
