/*
 * Maps BookVoiceDB objects to and from the four-column SQLite table `BookVoiceDB` for DBFlow,
 * binding model fields to statements and reading rows back by column name. bookId is the primary
 * key and is set by the caller rather than generated, so the table holds at most one row per
 * bookId. Insert, update, delete, exists and the primary clause all find a row by bookId. Because
 * of this, a new voice entry for the same book has to go through an update, or through a delete
 * followed by an insert, instead of a second insert.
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

public final class BookVoiceDB_Table extends ModelAdapter<BookVoiceDB> {
  public static final Property<Integer> bookId = new Property<Integer>(BookVoiceDB.class, "bookId");

  public static final Property<Integer> chapterId = new Property<Integer>(BookVoiceDB.class, "chapterId");

  public static final Property<String> chapterName = new Property<String>(BookVoiceDB.class, "chapterName");

  public static final Property<String> path = new Property<String>(BookVoiceDB.class, "path");

  /**
   * The order matches the column order of getCreationQuery and getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{bookId,chapterId,chapterName,path};

  public BookVoiceDB_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BookVoiceDB> getModelClass() {
    return BookVoiceDB.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both bookId and `bookId` match; unknown names throw.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`bookId`": {
        return bookId;
      }
      case "`chapterId`": {
        return chapterId;
      }
      case "`chapterName`": {
        return chapterName;
      }
      case "`path`": {
        return path;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * bookId is included because here the key comes from the model, not from SQLite.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, BookVoiceDB model) {
    values.put("`bookId`", model.bookId);
    values.put("`chapterId`", model.chapterId);
    values.put("`chapterName`", model.chapterName);
    values.put("`path`", model.path);
  }

  /**
   * Fills placeholders 1 + start through 4 + start; with start 0 these are the four slots of
   * getCompiledStatementQuery, in its column order.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement,
      BookVoiceDB model, int start) {
    sqLiteStatement.bindLong(1 + start, model.bookId);
    sqLiteStatement.bindLong(2 + start, model.chapterId);
    sqLiteStatement.bindStringOrNull(3 + start, model.chapterName);
    sqLiteStatement.bindStringOrNull(4 + start, model.path);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement,
      BookVoiceDB model) {
    // Slots 1 to 4 fill the SET list and slot 5 fills WHERE bookId=?. Both use model.bookId, so an
    // update finds the row by its current key and leaves that key unchanged.
    sqLiteStatement.bindLong(1, model.bookId);
    sqLiteStatement.bindLong(2, model.chapterId);
    sqLiteStatement.bindStringOrNull(3, model.chapterName);
    sqLiteStatement.bindStringOrNull(4, model.path);
    sqLiteStatement.bindLong(5, model.bookId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, BookVoiceDB model) {
    sqLiteStatement.bindLong(1, model.bookId);
  }

  /**
   * Columns are looked up by name, and the OrDefault getters cover absent or null columns.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, BookVoiceDB model) {
    model.bookId = cursor.getIntOrDefault("bookId");
    model.chapterId = cursor.getIntOrDefault("chapterId");
    model.chapterName = cursor.getStringOrDefault("chapterName");
    model.path = cursor.getStringOrDefault("path");
  }

  @Override
  public final boolean exists(BookVoiceDB model, DatabaseWrapper wrapper) {
    // No range check on bookId comes first, so even a bookId of 0 runs the count query.
    return SQLite.selectCountOf()
    .from(BookVoiceDB.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BookVoiceDB model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(bookId.eq(model.bookId));
    return clause;
  }

  @Override
  public final String getTableName() {
    return "`BookVoiceDB`";
  }

  /**
   * PRIMARY KEY on bookId has no AUTOINCREMENT, so inserting a bookId that is already present
   * violates the uniqueness constraint.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `BookVoiceDB`(`bookId` INTEGER, `chapterId` INTEGER, `chapterName` TEXT, `path` TEXT, PRIMARY KEY(`bookId`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `BookVoiceDB`(`bookId`,`chapterId`,`chapterName`,`path`) VALUES (?,?,?,?)";
  }

  /**
   * Has five placeholders, bound in this order by bindToUpdateStatement.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `BookVoiceDB` SET `bookId`=?,`chapterId`=?,`chapterName`=?,`path`=? WHERE `bookId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `BookVoiceDB` WHERE `bookId`=?";
  }

  @Override
  public final BookVoiceDB newInstance() {
    return new BookVoiceDB();
  }
}
