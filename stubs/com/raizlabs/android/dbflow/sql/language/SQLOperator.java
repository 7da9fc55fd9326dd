// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// a condition or assignment that renders itself into SQL, its values going in as bound parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    /**
     * Appends this operator's SQL to sql with a "?" for each value, and adds the values to args in
     * the same order.
     */
    void appendConditionToQuery(StringBuilder sql, List<Object> args);
}
