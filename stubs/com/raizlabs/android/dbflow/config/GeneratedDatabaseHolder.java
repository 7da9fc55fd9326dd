// Stand-in for the class that DBFlow's annotation processor would generate into the app (the processor
// is not used here): it names the app's one database and the checked-in adapters of its tables. Part of
// the small working replacement of DBFlow 4 in stubs/.
package com.raizlabs.android.dbflow.config;

import com.calrerel.db.AppDataBase;
import com.calrerel.db.BookChapterDB_Table;
import com.calrerel.db.BookMarkDB_Table;
import com.calrerel.db.BookReadDB_Table;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.db.BookVoiceDB_Table;
import com.calrerel.db.MoreSearchDB_Table;
import com.calrerel.db.SearchBookDB_Table;
import com.calrerel.db.ShelfSearchDB_Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

final class GeneratedDatabaseHolder {

    static final Class<?> DATABASE = AppDataBase.class;

    static final String NAME = AppDataBase.NAME;

    static final int VERSION = AppDataBase.VERSION;

    static ModelAdapter<?>[] createAdapters(DatabaseDefinition databaseDefinition) {
        return new ModelAdapter<?>[]{
                new BookChapterDB_Table(databaseDefinition),
                new BookMarkDB_Table(databaseDefinition),
                new BookReadDB_Table(databaseDefinition),
                new BookShelfDB_Table(databaseDefinition),
                new BookVoiceDB_Table(databaseDefinition),
                new MoreSearchDB_Table(databaseDefinition),
                new SearchBookDB_Table(databaseDefinition),
                new ShelfSearchDB_Table(databaseDefinition)};
    }

    private GeneratedDatabaseHolder() {
    }
}
