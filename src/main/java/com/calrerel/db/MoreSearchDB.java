package com.calrerel.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * "更多"搜索的历史记录. One search term per row.
 */
public class MoreSearchDB extends BaseModel {
    /**
     * The search term; primary key of the table, so each term is stored once.
     */
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
