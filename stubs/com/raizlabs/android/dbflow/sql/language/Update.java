// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// UPDATE table.
package com.raizlabs.android.dbflow.sql.language;

public class Update<T> {

    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    /**
     * Each operator is one "`column`=?" assignment.
     */
    public Set<T> set(SQLOperator... assignments) {
        return new Set<>(table, assignments);
    }
}
