/*
 * Maps ShelfSearchDB objects to a SQLite table with one TEXT column, name, which is also the
 * primary key, for DBFlow's ModelAdapter. The static name property and the column array expose
 * that column to the query builder. The bind methods put model.name into the '?' slots of the
 * insert, update and delete statements below, and loadFromCursor writes the column back into a
 * model. With name as the only column and the key, the exists check and the delete both identify a
 * row purely by its name.
 */
package com.calrerel.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class ShelfSearchDB_Table extends ModelAdapter<ShelfSearchDB> {

    /**
     * Typed handle on the name column, used to form the equality condition in
     * getPrimaryConditionClause.
     */
    public static final Property<String> name =
            new Property<String>(ShelfSearchDB.class, "name");

    public static final IProperty[] ALL_COLUMN_PROPERTIES =
            new IProperty[]{name};

    public ShelfSearchDB_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<ShelfSearchDB> getModelClass() {
        return ShelfSearchDB.class;
    }

    @Override
    public final ShelfSearchDB newInstance() {
        return new ShelfSearchDB();
    }

    @Override
    public final Property getProperty(String columnName) {
        // Quoting before the switch accepts both spellings: "name" turns into "`name`" and
        // "`name`" stays unchanged, so both return the property, whereas "title" turns into
        // "`title`" and throws.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`name`":
                return name;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues,
                                         ShelfSearchDB model) {

        contentValues.put("`name`", model.name);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement,
                                            ShelfSearchDB model, int start) {

        // Indexes are shifted by start so the value can come after earlier parameters; start 0
        // puts it at index 1, the single '?' in the compiled insert query.
        statement.bindStringOrNull(start + 1, model.name);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement,
                                            ShelfSearchDB model) {

        // Slot 1 is the SET value and slot 2 the WHERE key of the update query; both are filled
        // from the same field.
        statement.bindStringOrNull(1, model.name);
        statement.bindStringOrNull(2, model.name);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement,
                                            ShelfSearchDB model) {

        // Supplies the key for the one placeholder in the delete query's WHERE clause.
        statement.bindStringOrNull(1, model.name);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor,
                                     ShelfSearchDB model) {

        model.name = cursor.getStringOrDefault("name");
    }

    @Override
    public final boolean exists(ShelfSearchDB model,
                                DatabaseWrapper wrapper) {

        // Issues a count query filtered by the model's name and returns whether it produced data,
        // so every call is one query on the given wrapper.
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf()
                                                              .from(ShelfSearchDB.class)
                                                              .where(getPrimaryConditionClause(model))
                                                              .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(ShelfSearchDB model) {

        OperatorGroup clause = OperatorGroup.clause();
        // As name is the table's only key column, this single equality fully identifies a row.
        clause.and(name.eq(model.name));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {

        return "INSERT INTO `ShelfSearchDB`(`name`) VALUES (?)";
    }

    @Override
    public final String getCreationQuery() {

        // IF NOT EXISTS makes calling this against an existing table a no-op, and the PRIMARY KEY
        // on name keeps one row per distinct name.
        return "CREATE TABLE IF NOT EXISTS `ShelfSearchDB`(`name` TEXT, PRIMARY KEY(`name`))";
    }

    @Override
    public final String getDeleteStatementQuery() {

        return "DELETE FROM `ShelfSearchDB` WHERE `name`=?";
    }

    @Override
    public final String getTableName() {

        return "`ShelfSearchDB`";
    }

    @Override
    public final String getUpdateStatementQuery() {

        return "UPDATE `ShelfSearchDB` SET `name`=? WHERE `name`=?";
    }


}
