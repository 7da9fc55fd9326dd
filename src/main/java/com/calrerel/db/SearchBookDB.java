package com.calrerel.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * 搜索历史. One search term per row.
 */
public class SearchBookDB extends BaseModel {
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
