package com.calrerel.model.user;

/**
 * Reply of the two logins: {"state":200,"data":{UserLogin}}; data is kept as parsed and read
 * again as a UserLogin.
 */
public class UserMsg {

    private int state;
    private Object data;

    public int getState() {
        return state;
    }

    public Object getData() {
        return data;
    }
}
