// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// the type of a table's column list.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
}
