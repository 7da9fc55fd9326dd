// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// SELECT.
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    private final String columns;

    /**
     * SELECT * (all columns).
     */
    public Select() {
        this("*");
    }

    Select(String columns) {
        this.columns = columns;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("SELECT " + columns, table);
    }
}
