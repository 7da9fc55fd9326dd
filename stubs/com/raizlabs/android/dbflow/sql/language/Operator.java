// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// "`column`=?" with its value, used both as a WHERE condition and as a SET assignment.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final T value;

    /**
     * The column is rendered by name only, without a table, as DBFlow does.
     */
    public Operator(String columnName, T value) {
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(columnName).append("=?");
        args.add(value);
    }
}
