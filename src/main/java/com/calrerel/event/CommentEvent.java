package com.calrerel.event;

import com.calrerel.model.comment.FloorComment;

/**
 * Carries what the next comment answers: type 1 a new comment, 2 a reply to a floor, 3 a reply to
 * a person in a floor. floorComment is stored as given, so it may be null (type 1).
 */
public class CommentEvent {

    private int type;
    private FloorComment floorComment;
    private String name;
    private String sn;


    public CommentEvent(int type, FloorComment floorComment, String name, String sn) {
        this.type = type;
        this.floorComment = floorComment;
        this.name = name;
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    public FloorComment getFloorComment() {
        return floorComment;
    }

    public String getName() {
        return name;
    }

    public String getSn() {
        return sn;
    }
}
