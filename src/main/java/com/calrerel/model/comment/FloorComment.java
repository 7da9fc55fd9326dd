package com.calrerel.model.comment;

import java.util.List;

/**
 * One comment (a floor): its id, the writer (puid, pname, pimg avatar path), time, text and the
 * replies under it (son).
 */
public class FloorComment {

    private int id;
    private String puid;
    private String pname;
    private String pimg;
    private String addtime;
    private String content;
    private List<ReplyComment> son;

    public int getId() {
        return id;
    }

    public String getPuid() {
        return puid;
    }

    public String getPname() {
        return pname;
    }

    public String getPimg() {
        return pimg;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public List<ReplyComment> getSon() {
        return son;
    }
}
