// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// a statement with its WHERE conditions, run on the app's database with every value bound.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final Class<T> table;
    private final String query;
    private final List<Object> queryArgs;
    private final SQLOperator[] conditions;

    Where(Class<T> table, String query, List<Object> queryArgs, SQLOperator[] conditions) {
        this.table = table;
        this.query = query;
        this.queryArgs = queryArgs;
        this.conditions = conditions;
    }

    /**
     * Every value, SET ones first, becomes a "?" bound at run time in this stub, whereas DBFlow
     * renders values as literals inside the SQL string.
     */
    private String build(List<Object> args) {
        StringBuilder sql = new StringBuilder(query);
        args.addAll(queryArgs);
        for (int i = 0; i < conditions.length; i++) {
            sql.append(i == 0 ? " WHERE " : " AND ");
            conditions[i].appendConditionToQuery(sql, args);
        }
        return sql.toString();
    }

    public List<T> queryList() {
        return load("");
    }

    /**
     * The first matching row, or null when none matches.
     */
    public T querySingle() {
        List<T> list = load(" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<T> load(String suffix) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<Object> args = new ArrayList<>();
        String sql = build(args) + suffix;
        List<T> list = new ArrayList<>();
        FlowCursor cursor = FlowManager.getWritableDatabaseForTable(table).rawQuery(sql, args.toArray());
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Runs an UPDATE or DELETE.
     */
    public void execute() {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = FlowManager.getWritableDatabaseForTable(table).compileStatement(build(args));
        try {
            statement.bindValues(args.toArray());
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * For a SELECT COUNT(*): whether any row matches.
     */
    public boolean hasData(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = wrapper.compileStatement(build(args));
        try {
            statement.bindValues(args.toArray());
            return statement.simpleQueryForLong() > 0;
        } finally {
            statement.close();
        }
    }
}
