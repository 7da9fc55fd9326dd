/*
 * Maps BookMarkDB objects to the BookMarkDB SQLite table for DBFlow: an auto-increment integer id
 * plus a book id, text fields and position and page numbers. Saving goes through an
 * AutoIncrementModelSaver, where the insert query omits id so SQLite assigns it, and
 * updateAutoIncrement writes the new key back into the model. The bind methods fill the
 * placeholders of the SQL strings at the bottom in column order, and loadFromCursor reverses that
 * mapping. exists treats an id of zero or below as unsaved, so such a model is never looked up.
 */
package com.calrerel.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * 书签表
 */
public final class BookMarkDB_Table extends ModelAdapter<BookMarkDB> {


  /**
   * Primary Key for this table:<br/>{@link #id}
   */
  public static final Property<Integer> id = new Property<Integer>(BookMarkDB.class, "id");

  public static final Property<Integer> bookId = new Property<Integer>(BookMarkDB.class, "bookId");

  public static final Property<String> name = new Property<String>(BookMarkDB.class, "name");

  public static final Property<String> localUrl = new Property<String>(BookMarkDB.class, "localUrl");

  public static final Property<String> chapterName = new Property<String>(BookMarkDB.class, "chapterName");

  public static final Property<Integer> position = new Property<Integer>(BookMarkDB.class, "position");

  public static final Property<Integer> pageNum = new Property<Integer>(BookMarkDB.class, "pageNum");

  public static final Property<String> lastString = new Property<String>(BookMarkDB.class, "lastString");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,bookId,name,localUrl,chapterName,position,pageNum,lastString};

  public BookMarkDB_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BookMarkDB> getModelClass() {
    return BookMarkDB.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets each backquoted case match both bare and already quoted names; name and
    // `name` both reach the same case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`bookId`": {
        return bookId;
      }
      case "`name`": {
        return name;
      }
      case "`localUrl`": {
        return localUrl;
      }
      case "`chapterName`": {
        return chapterName;
      }
      case "`position`": {
        return position;
      }
      case "`pageNum`": {
        return pageNum;
      }
      case "`lastString`": {
        return lastString;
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
  public final BookMarkDB newInstance() {
    return new BookMarkDB();
  }

  @Override
  public final void updateAutoIncrement(BookMarkDB model, Number id) {
    // Stores the row id generated by an insert; intValue narrows the Number to the int field.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(BookMarkDB model) {
    // A model that is new or not yet loaded reports 0 here, because an int field starts at 0.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getTableName() {
    return "`BookMarkDB`";
  }

  @Override
  public final ModelSaver<BookMarkDB> createSingleModelSaver() {
    // Replaces the default saver, so inserts bind through the id-less insert statement and the
    // generated key is stored through updateAutoIncrement.
    return new AutoIncrementModelSaver<BookMarkDB>();
  }

@Override
public final void bindToInsertValues(ContentValues contentValues,BookMarkDB model) {
    // id is left out because getInsertStatementQuery has no id column; bindToContentValues adds id
    // when a full row is needed.
    contentValues.put("`bookId`", model.bookId);
    contentValues.put("`name`", model.name);
    contentValues.put("`localUrl`", model.localUrl);
    contentValues.put("`chapterName`", model.chapterName);
    contentValues.put("`position`", model.position);
    contentValues.put("`pageNum`", model.pageNum);
    contentValues.put("`lastString`", model.lastString);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement databaseStatement, BookMarkDB model, int start) {
    // With start 0 this fills the seven placeholders of getInsertStatementQuery; bindToStatement
    // passes 1 so these values land at 2 to 8, after id at 1 in getCompiledStatementQuery.
    databaseStatement.bindLong(1 + start, model.bookId);
    databaseStatement.bindStringOrNull(2 + start, model.name);
    databaseStatement.bindStringOrNull(3 + start, model.localUrl);
    databaseStatement.bindStringOrNull(4 + start, model.chapterName);
    // position and pageNum are ints bound as long, matching their INTEGER columns.
    databaseStatement.bindLong(5 + start, model.position);
    databaseStatement.bindLong(6 + start, model.pageNum);
    databaseStatement.bindStringOrNull(7 + start, model.lastString);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement databaseStatement, BookMarkDB model) {
    // Nine placeholders: 1 to 8 are the SET list in column order and 9 is the WHERE id, so binding
    // the same id twice leaves the key unchanged.
    databaseStatement.bindLong(1, model.id);
    databaseStatement.bindLong(2, model.bookId);
    databaseStatement.bindStringOrNull(3, model.name);
    databaseStatement.bindStringOrNull(4, model.localUrl);
    databaseStatement.bindStringOrNull(5, model.chapterName);
    databaseStatement.bindLong(6, model.position);
    databaseStatement.bindLong(7, model.pageNum);
    databaseStatement.bindStringOrNull(8, model.lastString);
    databaseStatement.bindLong(9, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement databaseStatement, BookMarkDB model) {
    // Deletion matches on id alone, so a model still at id 0 matches no AUTOINCREMENT row.
    databaseStatement.bindLong(1, model.id);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, BookMarkDB model) {
    // id is put first, then the shared insert values are added, giving a full row of all eight
    // columns.
    contentValues.put("`id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement databaseStatement, BookMarkDB model) {
    databaseStatement.bindLong(1, model.id);
    // id takes placeholder 1, and the offset of 1 shifts the other seven columns to 2 to 8.
    bindToInsertStatement(databaseStatement, model, 1);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BookMarkDB model) {
    // id is read as well, so a loaded model carries its positive key and later updates, deletes
    // and exists checks can find its row.
    model.id = cursor.getIntOrDefault("id");
    model.bookId = cursor.getIntOrDefault("bookId");
    model.name = cursor.getStringOrDefault("name");
    model.localUrl = cursor.getStringOrDefault("localUrl");
    model.chapterName = cursor.getStringOrDefault("chapterName");
    model.position = cursor.getIntOrDefault("position");
    model.pageNum = cursor.getIntOrDefault("pageNum");
    model.lastString = cursor.getStringOrDefault("lastString");
  }

  @Override
  public final boolean exists(BookMarkDB model, DatabaseWrapper wrapper) {
    // The short circuit skips the query for a key of 0 or below; a fresh bookmark with id 0
    // returns false and is treated as new.
    return model.id > 0
    && SQLite.selectCountOf()
    .from(BookMarkDB.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BookMarkDB model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT makes SQLite assign increasing ids and not reuse those of deleted rows.
    return "CREATE TABLE IF NOT EXISTS `BookMarkDB`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `bookId` INTEGER, `name` TEXT, `localUrl` TEXT, `chapterName` TEXT, `position` INTEGER, `pageNum` INTEGER, `lastString` TEXT)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `BookMarkDB` SET `id`=?,`bookId`=?,`name`=?,`localUrl`=?,`chapterName`=?,`position`=?,`pageNum`=?,`lastString`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `BookMarkDB` WHERE `id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // This form includes id for writing a full row with a known key, bound by bindToStatement.
    return "INSERT INTO `BookMarkDB`(`id`,`bookId`,`name`,`localUrl`,`chapterName`,`position`,`pageNum`,`lastString`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // This form leaves id out so SQLite assigns it; the seven values come from
    // bindToInsertStatement with start 0.
    return "INSERT INTO `BookMarkDB`(`bookId`,`name`,`localUrl`,`chapterName`,`position`,`pageNum`,`lastString`) VALUES (?,?,?,?,?,?,?)";
  }
}
