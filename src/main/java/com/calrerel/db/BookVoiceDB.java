package com.calrerel.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * 听书位置. Keyed on bookId; BookVoiceDB_Table reads and writes the public fields directly.
 */
public class BookVoiceDB extends BaseModel {
    /**
     * Primary key of BookVoiceDB_Table, so there is one row per book id.
     */
    public int bookId;
    public int chapterId;
    public String chapterName;
    public String path;
}
