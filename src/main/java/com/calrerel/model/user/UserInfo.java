package com.calrerel.model.user;

/**
 * A user's profile: img (avatar path on the server), sex, name.
 */
public class UserInfo {

    private String img;
    private String sex;
    private String name;

    public String getImg() {
        return img;
    }

    public String getSex() {
        return sex;
    }

    public String getName() {
        return name;
    }
}
