package com.calrerel.model.ranking;

/**
 * Reply of the paged book lists: {"state":200,"data":{RankingPageModel}}.
 */
public class RankingMsgResult {

    private int state;
    private RankingPageModel data;

    public int getState() {
        return state;
    }

    public RankingPageModel getData() {
        return data;
    }
}
