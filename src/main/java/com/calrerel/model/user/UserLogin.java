package com.calrerel.model.user;

/**
 * The logged-in user: id and sn (the random code sent with later calls).
 */
public class UserLogin {

    private int id;
    private String sn;

    public int getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }
}
