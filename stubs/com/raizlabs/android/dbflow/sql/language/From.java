// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// "SELECT ... FROM table" or "DELETE FROM table", with or without conditions.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Collections;
import java.util.List;

public class From<T> {

    private final Class<T> table;
    private final String query;

    From(String verb, Class<T> table) {
        this.table = table;
        this.query = verb + " FROM " + FlowManager.getModelAdapter(table).getTableName();
    }

    /**
     * Several conditions are joined with AND.
     */
    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(table, query, Collections.emptyList(), conditions);
    }

    /**
     * Every row of the table.
     */
    public List<T> queryList() {
        return where().queryList();
    }

    /**
     * Runs the statement on every row of the table (a delete without conditions empties it).
     */
    public void execute() {
        where().execute();
    }
}
