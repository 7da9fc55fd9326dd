// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// quoting of column and table names.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /**
     * Wraps a name in back quotes unless it is already quoted: "name" and "`name`" both give "`name`".
     */
    public static String quoteIfNeeded(String name) {
        if (name != null && !(name.startsWith("`") && name.endsWith("`") && name.length() > 1)) {
            return "`" + name + "`";
        }
        return name;
    }
}
