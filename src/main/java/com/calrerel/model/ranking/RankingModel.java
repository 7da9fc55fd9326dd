package com.calrerel.model.ranking;

/**
 * One ranking list name; its id is its place in the list plus one.
 */
public class RankingModel {

    private String name;

    public String getName() {
        return name;
    }
}
