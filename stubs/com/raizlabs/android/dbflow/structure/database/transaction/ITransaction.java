// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// work run inside one database transaction.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface ITransaction {

    void execute(DatabaseWrapper databaseWrapper);
}
