package com.calrerel.model.user;

/**
 * Reply {"state":200,"data":"..."} whose data is a string: the SMS code (app/Sms), the avatar path
 * (pc/pic), the random code (app/RandomNumber); register, feedback and profile update read only
 * state.
 */
public class UserMsgResult {

    private int state;
    private String data;

    public int getState() {
        return state;
    }

    public String getData() {
        return data;
    }
}
