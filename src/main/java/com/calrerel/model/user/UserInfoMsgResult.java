/*
 * Holds the profile reply; data is parsed straight into a UserInfo, not read a second time.
 */
package com.calrerel.model.user;

/**
 * Reply of app/Personal: {"state":200,"data":{UserInfo}}.
 */
public class UserInfoMsgResult {

    private int state;
    private UserInfo data;

    public int getState() {
        return state;
    }

    public UserInfo getData() {
        return data;
    }
}
