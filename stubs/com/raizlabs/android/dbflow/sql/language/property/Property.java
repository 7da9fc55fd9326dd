// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// a column of a table, from which conditions and assignments are made.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {

    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    /**
     * `column`=value. A Boolean value is bound as 1 or 0, as the tables store it.
     */
    public Operator<T> eq(T value) {
        return new Operator<>(columnName, value);
    }

    /**
     * The same as {@link #eq}.
     */
    public Operator<T> is(T value) {
        return eq(value);
    }
}
