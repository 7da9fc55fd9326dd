// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// DELETE.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE", table);
    }
}
