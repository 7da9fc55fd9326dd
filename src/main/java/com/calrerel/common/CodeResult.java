package com.calrerel.common;

/**
 * Reply of the shelf add and delete calls: {"state":"..."}.
 */
public class CodeResult {

    private String state;

    public String getState() {
        return state;
    }
}
