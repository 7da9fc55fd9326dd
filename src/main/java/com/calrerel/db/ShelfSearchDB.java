package com.calrerel.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * 书架搜索历史. One search term per row.
 */
public class ShelfSearchDB extends BaseModel {
    /**
     * The search term; primary key of the table, so each term is stored once.
     */
    public String name;
}
