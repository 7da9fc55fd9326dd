// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// the entry points of the query language.
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {

    /**
     * SELECT * (all columns).
     */
    public static Select select() {
        return new Select();
    }

    /**
     * SELECT COUNT(*), for hasData.
     */
    public static Select selectCountOf() {
        return new Select("COUNT(*)");
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }

    public static Delete delete() {
        return new Delete();
    }

    public static <T> From<T> delete(Class<T> table) {
        return delete().from(table);
    }
}
