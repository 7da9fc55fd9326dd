/*
 * Maps SearchBookDB objects to a one-column SQLite table whose primary key is the name text,
 * through DBFlow's ModelAdapter contract. The static name property and the column array describe
 * that column to the query builder. The bind methods copy model.name into the '?' placeholders of
 * the insert, update and delete statements defined below, and loadFromCursor reads it back into a
 * model. Since name is the only column and also the key, existence checks and deletes both come
 * down to matching name.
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

public final class SearchBookDB_Table extends ModelAdapter<SearchBookDB> {

    /**
     * Typed column handle; getPrimaryConditionClause builds its equality from it.
     */
    public static final Property<String> name =
            new Property<String>(SearchBookDB.class, "name");

    public static final IProperty[] ALL_COLUMN_PROPERTIES =
            new IProperty[]{name};

    public SearchBookDB_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<SearchBookDB> getModelClass() {
        return SearchBookDB.class;
    }

    @Override
    public final SearchBookDB newInstance() {
        return new SearchBookDB();
    }

    @Override
    public final Property getProperty(String columnName) {
        // Normalizing to the quoted form makes "name" and "`name`" both match the case below; any
        // other column, such as "title", becomes "`title`" and reaches the exception.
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
                                         SearchBookDB model) {

        contentValues.put("`name`", model.name);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement,
                                            SearchBookDB model, int start) {

        // The start offset lets this value follow parameters bound earlier; with start 0 it lands
        // at index 1, the one placeholder in the compiled insert query.
        statement.bindStringOrNull(start + 1, model.name);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement,
                                            SearchBookDB model) {

        // The first placeholder is the SET value and the second the WHERE key of the update query;
        // both come from model.name.
        statement.bindStringOrNull(1, model.name);
        statement.bindStringOrNull(2, model.name);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement,
                                            SearchBookDB model) {

        // Binds the key for the only placeholder in the delete query.
        statement.bindStringOrNull(1, model.name);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor,
                                     SearchBookDB model) {

        model.name = cursor.getStringOrDefault("name");
    }

    @Override
    public final boolean exists(SearchBookDB model,
                                DatabaseWrapper wrapper) {

        // Runs a count query restricted to the model's name and returns whether it produced data,
        // so each call is one round trip on the given wrapper.
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf()
                                                              .from(SearchBookDB.class)
                                                              .where(getPrimaryConditionClause(model))
                                                              .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(SearchBookDB model) {

        OperatorGroup clause = OperatorGroup.clause();
        // With name as the single key column, this equality alone identifies a row.
        clause.and(name.eq(model.name));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {

        return "INSERT INTO `SearchBookDB`(`name`) VALUES (?)";
    }

    @Override
    public final String getCreationQuery() {

        // IF NOT EXISTS makes a repeat call on an existing table a no-op, and the PRIMARY KEY on
        // name allows one row per distinct name.
        return "CREATE TABLE IF NOT EXISTS `SearchBookDB`(`name` TEXT, PRIMARY KEY(`name`))";
    }

    @Override
    public final String getDeleteStatementQuery() {

        return "DELETE FROM `SearchBookDB` WHERE `name`=?";
    }

    @Override
    public final String getTableName() {

        return "`SearchBookDB`";
    }

    @Override
    public final String getUpdateStatementQuery() {

        return "UPDATE `SearchBookDB` SET `name`=? WHERE `name`=?";
    }


}
