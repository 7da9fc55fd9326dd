// Small working replacement of DBFlow 4 (com.raizlabs.android.dbflow), written from the app's callers:
// the base of the app's database models; each call goes to the model's *_Table adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class BaseModel {

    /**
     * Looks the adapter up on every call and is private, whereas DBFlow's BaseModel keeps it in a
     * cached field behind a public getter.
     */
    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getModelAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    public boolean save() {
        return getModelAdapter().save(this);
    }

    public boolean save(DatabaseWrapper wrapper) {
        return getModelAdapter().save(this, wrapper);
    }

    public long insert() {
        return getModelAdapter().insert(this);
    }

    public long insert(DatabaseWrapper wrapper) {
        return getModelAdapter().insert(this, wrapper);
    }

    public boolean update() {
        return getModelAdapter().update(this);
    }

    public boolean update(DatabaseWrapper wrapper) {
        return getModelAdapter().update(this, wrapper);
    }

    public boolean delete() {
        return getModelAdapter().delete(this);
    }

    public boolean delete(DatabaseWrapper wrapper) {
        return getModelAdapter().delete(this, wrapper);
    }

    public boolean exists() {
        return getModelAdapter().exists(this);
    }

    public boolean exists(DatabaseWrapper wrapper) {
        return getModelAdapter().exists(this, wrapper);
    }
}
