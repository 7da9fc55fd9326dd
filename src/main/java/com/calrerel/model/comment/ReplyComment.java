package com.calrerel.model.comment;

/**
 * One reply under a floor: from pname (puid) to hname (buid).
 */
public class ReplyComment {

    private String pname;
    private String puid;
    private String hname;
    private String buid;
    private String content;

    public String getPname() {
        return pname;
    }

    public String getPuid() {
        return puid;
    }

    public String getHname() {
        return hname;
    }

    public String getBuid() {
        return buid;
    }

    public String getContent() {
        return content;
    }
}
