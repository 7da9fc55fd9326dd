/*
 * Maps BookChapterDB objects to the BookChapterDB SQLite table for DBFlow, with BookId as the
 * primary key and chapters as a text column. The framework calls the bind methods to fill the
 * placeholders of the insert, update and delete SQL returned at the bottom, and calls
 * loadFromCursor to rebuild a model from a row. The exists check and the update and delete WHERE
 * clauses all key on BookId.
 */
package com.calrerel.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class BookChapterDB_Table extends ModelAdapter<BookChapterDB> {


  /**
   * Primary Key for this table:<br/>{@link #BookId}
   */
  public static final Property<Integer> BookId = new Property<Integer>(BookChapterDB.class, "BookId");

  public static final Property<String> chapters = new Property<String>(BookChapterDB.class, "chapters");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{BookId,chapters};

  public BookChapterDB_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BookChapterDB> getModelClass() {
    return BookChapterDB.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Names may arrive bare or backquoted, so quoting first lets each single backquoted case match
    // both; BookId and `BookId` both reach the first case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`BookId`": {
        return BookId;
      }
      case "`chapters`": {
        return chapters;
      }
      default: {
        // An unknown column name throws rather than returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final BookChapterDB newInstance() {
    return new BookChapterDB();
  }


  @Override
  public final String getTableName() {
    return "`BookChapterDB`";
  }
@Override
public final void bindToInsertValues(ContentValues contentValues,BookChapterDB model) {
    contentValues.put("`BookId`", model.getBookId());
    contentValues.put("`chapters`", model.getChapters());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement databaseStatement, BookChapterDB model, int start) {
    // start shifts the placeholder indices so these values can follow earlier parameters; with
    // start 0, BookId goes to placeholder 1 and chapters to placeholder 2.
    databaseStatement.bindLong(1 + start, model.getBookId());
    // A null chapters string is bound as SQL NULL instead of failing.
    databaseStatement.bindStringOrNull(2 + start, model.getChapters());
  }
@Override
  public final void bindToUpdateStatement(DatabaseStatement databaseStatement, BookChapterDB model) {
    // Indices 1 and 2 fill the SET list of getUpdateStatementQuery and index 3 fills its WHERE, so
    // the key is rewritten to the same value and the row is found by that BookId.
    databaseStatement.bindLong(1, model.getBookId());
    databaseStatement.bindStringOrNull(2, model.getChapters());
    databaseStatement.bindLong(3, model.getBookId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement databaseStatement, BookChapterDB model) {
    databaseStatement.bindLong(1, model.getBookId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BookChapterDB model) {
    // The OrDefault readers give a default value rather than failing when a column is absent or
    // NULL.
    model.setBookId(cursor.getIntOrDefault("BookId"));
    model.setChapters(cursor.getStringOrDefault("chapters"));
  }

  @Override
  public final boolean exists(BookChapterDB model, DatabaseWrapper wrapper) {
    // Counts rows with this BookId, with no guard on the key value, so a BookId of 0 is looked up
    // like any other.
    return SQLite.selectCountOf()
    .from(BookChapterDB.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BookChapterDB model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(BookId.eq(model.getBookId()));
    return clause;
  }
  @Override
  public final String getCreationQuery() {
    // BookId is an INTEGER primary key without AUTOINCREMENT, so the caller must set it, and a
    // second insert with the same BookId violates the key.
    return "CREATE TABLE IF NOT EXISTS `BookChapterDB`(`BookId` INTEGER, `chapters` TEXT, PRIMARY KEY(`BookId`))";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `BookChapterDB` SET `BookId`=?,`chapters`=? WHERE `BookId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `BookChapterDB` WHERE `BookId`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // BookId is listed explicitly because the database does not generate it for this table.
    return "INSERT INTO `BookChapterDB`(`BookId`,`chapters`) VALUES (?,?)";
  }
}
