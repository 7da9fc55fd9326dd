// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// opens the app's database and finds the adapter of a model.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class FlowManager {

    private static DatabaseDefinition database;

    /**
     * Opens the database (creating its tables the first time). Called again, as under test
     * runners that give each test a new application, it closes the old one first.
     */
    public static synchronized void init(Context context) {
        if (database != null) {
            database.close();
        }
        database = new DatabaseDefinition(context.getApplicationContext(), GeneratedDatabaseHolder.NAME,
                GeneratedDatabaseHolder.VERSION);
        database.getWritableDatabase();
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        if (databaseClass != GeneratedDatabaseHolder.DATABASE) {
            throw new IllegalArgumentException(databaseClass.getName() + " is not a database");
        }
        return requireDatabase();
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return requireDatabase().getWritableDatabase();
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return requireDatabase().getModelAdapterForTable(table);
    }

    private static synchronized DatabaseDefinition requireDatabase() {
        if (database == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        return database;
    }
}
