/*
 * Carries a finish flag and an utterance id together in one mutable object; both are set by the
 * constructor and can be changed afterward through the setters.
 */
package com.calrerel.event;

public class ListenerBookEvent {

    private boolean isFinish;

    private String utteranceId;


    public ListenerBookEvent(boolean isFinish, String utteranceId) {
        this.isFinish = isFinish;
        this.utteranceId = utteranceId;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public String getUtteranceId() {
        return utteranceId;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }
}
