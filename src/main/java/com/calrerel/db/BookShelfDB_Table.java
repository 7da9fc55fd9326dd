/*
 * Maps BookShelfDB objects to and from a 23-column SQLite table for DBFlow, turning each model
 * field into a ContentValues entry or a positional statement binding and reading rows back from a
 * cursor. The static Property fields name the columns for queries, and ALL_COLUMN_PROPERTIES lists
 * them in table order. The id column is generated by SQLite: insert bindings cover every column
 * but id, and updateAutoIncrement writes the generated key back into the model. Updates, deletes,
 * existence checks and the primary clause all find a row by id. The four boolean fields are stored
 * as INTEGER 1 or 0 and are read back as false when the column is missing or null.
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

public final class BookShelfDB_Table extends ModelAdapter<BookShelfDB> {
  /**
   * Primary Key
   */
  public static final Property<Integer> id = new Property<Integer>(BookShelfDB.class, "id");

  public static final Property<Integer> bookId = new Property<Integer>(BookShelfDB.class, "bookId");

  public static final Property<String> bookName = new Property<String>(BookShelfDB.class, "bookName");

  public static final Property<String> url = new Property<String>(BookShelfDB.class, "url");

  public static final Property<String> author = new Property<String>(BookShelfDB.class, "author");

  public static final Property<String> introduction = new Property<String>(BookShelfDB.class, "introduction");

  public static final Property<String> gender = new Property<String>(BookShelfDB.class, "gender");

  public static final Property<String> type = new Property<String>(BookShelfDB.class, "type");

  public static final Property<Integer> sortId = new Property<Integer>(BookShelfDB.class, "sortId");

  public static final Property<Integer> status = new Property<Integer>(BookShelfDB.class, "status");

  public static final Property<Integer> chapter = new Property<Integer>(BookShelfDB.class, "chapter");

  public static final Property<Integer> pageNum = new Property<Integer>(BookShelfDB.class, "pageNum");

  /**
   * Booleans have no SQLite type of their own: they are bound as 1 or 0, and loadFromCursor reads
   * them back with getBoolean.
   */
  public static final Property<Boolean> isRead = new Property<Boolean>(BookShelfDB.class, "isRead");

  public static final Property<Long> lastTime = new Property<Long>(BookShelfDB.class, "lastTime");

  public static final Property<String> lastChapter = new Property<String>(BookShelfDB.class, "lastChapter");

  public static final Property<Boolean> isLocal = new Property<Boolean>(BookShelfDB.class, "isLocal");

  public static final Property<String> localUrl = new Property<String>(BookShelfDB.class, "localUrl");

  public static final Property<String> localSize = new Property<String>(BookShelfDB.class, "localSize");

  public static final Property<String> localName = new Property<String>(BookShelfDB.class, "localName");

  public static final Property<Long> lastReadTime = new Property<Long>(BookShelfDB.class, "lastReadTime");

  public static final Property<String> lastReadChapter = new Property<String>(BookShelfDB.class, "lastReadChapter");

  public static final Property<Boolean> isUpdate = new Property<Boolean>(BookShelfDB.class, "isUpdate");

  public static final Property<Boolean> isCache = new Property<Boolean>(BookShelfDB.class, "isCache");

  /**
   * The order is id first, then the same column order as getCreationQuery and
   * getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,bookId,bookName,url,author,introduction,gender,type,sortId,status,chapter,pageNum,isRead,lastTime,lastChapter,isLocal,localUrl,localSize,localName,lastReadTime,lastReadChapter,isUpdate,isCache};

  public BookShelfDB_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BookShelfDB> getModelClass() {
    return BookShelfDB.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Wrapping a bare name in backticks lets both id and `id` match the quoted case labels below;
    // any name not listed falls to the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`bookId`": {
        return bookId;
      }
      case "`bookName`": {
        return bookName;
      }
      case "`url`": {
        return url;
      }
      case "`author`": {
        return author;
      }
      case "`introduction`": {
        return introduction;
      }
      case "`gender`": {
        return gender;
      }
      case "`type`": {
        return type;
      }
      case "`sortId`": {
        return sortId;
      }
      case "`status`": {
        return status;
      }
      case "`chapter`": {
        return chapter;
      }
      case "`pageNum`": {
        return pageNum;
      }
      case "`isRead`": {
        return isRead;
      }
      case "`lastTime`": {
        return lastTime;
      }
      case "`lastChapter`": {
        return lastChapter;
      }
      case "`isLocal`": {
        return isLocal;
      }
      case "`localUrl`": {
        return localUrl;
      }
      case "`localSize`": {
        return localSize;
      }
      case "`localName`": {
        return localName;
      }
      case "`lastReadTime`": {
        return lastReadTime;
      }
      case "`lastReadChapter`": {
        return lastReadChapter;
      }
      case "`isUpdate`": {
        return isUpdate;
      }
      case "`isCache`": {
        return isCache;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(BookShelfDB model, Number id) {
    // Receives the key SQLite generated on insert; intValue narrows the Number to the int field.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(BookShelfDB model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Must agree with the AUTOINCREMENT column in getCreationQuery and with the field that
    // updateAutoIncrement sets.
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Puts every column except id, so SQLite assigns the key; each boolean becomes 1 or 0, for
   * example isRead true is stored as 1 and false as 0.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, BookShelfDB model) {
    values.put("`bookId`", model.bookId);
    values.put("`bookName`", model.bookName);
    values.put("`url`", model.url);
    values.put("`author`", model.author);
    values.put("`introduction`", model.introduction);
    values.put("`gender`", model.gender);
    values.put("`type`", model.type);
    values.put("`sortId`", model.sortId);
    values.put("`status`", model.status);
    values.put("`chapter`", model.chapter);
    values.put("`pageNum`", model.pageNum);
    values.put("`isRead`", model.isRead ? 1 : 0);
    values.put("`lastTime`", model.lastTime);
    values.put("`lastChapter`", model.lastChapter);
    values.put("`isLocal`", model.isLocal ? 1 : 0);
    values.put("`localUrl`", model.localUrl);
    values.put("`localSize`", model.localSize);
    values.put("`localName`", model.localName);
    values.put("`lastReadTime`", model.lastReadTime);
    values.put("`lastReadChapter`", model.lastReadChapter);
    values.put("`isUpdate`", model.isUpdate ? 1 : 0);
    values.put("`isCache`", model.isCache ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BookShelfDB model) {
    // The explicit id goes in first, then the insert mapping adds the rest, so the result covers
    // all 23 columns.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Binds the 22 non-id columns to placeholders 1 + start through 22 + start. With start 0 they
   * fill the 22 slots of getInsertStatementQuery, bookId at 1 and isCache at 22. With start 1, as
   * bindToStatement passes, they fill slots 2 to 23 of getCompiledStatementQuery behind id. The
   * order here must match the column order of both queries.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement,
      BookShelfDB model, int start) {
    sqLiteStatement.bindLong(1 + start, model.bookId);
    sqLiteStatement.bindStringOrNull(2 + start, model.bookName);
    sqLiteStatement.bindStringOrNull(3 + start, model.url);
    sqLiteStatement.bindStringOrNull(4 + start, model.author);
    sqLiteStatement.bindStringOrNull(5 + start, model.introduction);
    sqLiteStatement.bindStringOrNull(6 + start, model.gender);
    sqLiteStatement.bindStringOrNull(7 + start, model.type);
    sqLiteStatement.bindLong(8 + start, model.sortId);
    sqLiteStatement.bindLong(9 + start, model.status);
    sqLiteStatement.bindLong(10 + start, model.chapter);
    sqLiteStatement.bindLong(11 + start, model.pageNum);
    sqLiteStatement.bindLong(12 + start, model.isRead ? 1L : 0);
    sqLiteStatement.bindLong(13 + start, model.lastTime);
    sqLiteStatement.bindStringOrNull(14 + start, model.lastChapter);
    sqLiteStatement.bindLong(15 + start, model.isLocal ? 1L : 0);
    sqLiteStatement.bindStringOrNull(16 + start, model.localUrl);
    sqLiteStatement.bindStringOrNull(17 + start, model.localSize);
    sqLiteStatement.bindStringOrNull(18 + start, model.localName);
    sqLiteStatement.bindLong(19 + start, model.lastReadTime);
    sqLiteStatement.bindStringOrNull(20 + start, model.lastReadChapter);
    sqLiteStatement.bindLong(21 + start, model.isUpdate ? 1L : 0);
    sqLiteStatement.bindLong(22 + start, model.isCache ? 1L : 0);
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, BookShelfDB model) {
    // Slot 1 is id in getCompiledStatementQuery, which is why the offset passed next is 1.
    sqLiteStatement.bindLong(1, model.id);
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, BookShelfDB model) {
    // Slots 1 to 23 fill the SET list in column order, id included, and slot 24 fills WHERE id=?.
    // Both carry model.id, so the matched row keeps its key.
    sqLiteStatement.bindLong(1, model.id);
    sqLiteStatement.bindLong(2, model.bookId);
    sqLiteStatement.bindStringOrNull(3, model.bookName);
    sqLiteStatement.bindStringOrNull(4, model.url);
    sqLiteStatement.bindStringOrNull(5, model.author);
    sqLiteStatement.bindStringOrNull(6, model.introduction);
    sqLiteStatement.bindStringOrNull(7, model.gender);
    sqLiteStatement.bindStringOrNull(8, model.type);
    sqLiteStatement.bindLong(9, model.sortId);
    sqLiteStatement.bindLong(10, model.status);
    sqLiteStatement.bindLong(11, model.chapter);
    sqLiteStatement.bindLong(12, model.pageNum);
    sqLiteStatement.bindLong(13, model.isRead ? 1L : 0);
    sqLiteStatement.bindLong(14, model.lastTime);
    sqLiteStatement.bindStringOrNull(15, model.lastChapter);
    sqLiteStatement.bindLong(16, model.isLocal ? 1L : 0);
    sqLiteStatement.bindStringOrNull(17, model.localUrl);
    sqLiteStatement.bindStringOrNull(18, model.localSize);
    sqLiteStatement.bindStringOrNull(19, model.localName);
    sqLiteStatement.bindLong(20, model.lastReadTime);
    sqLiteStatement.bindStringOrNull(21, model.lastReadChapter);
    sqLiteStatement.bindLong(22, model.isUpdate ? 1L : 0);
    sqLiteStatement.bindLong(23, model.isCache ? 1L : 0);
    sqLiteStatement.bindLong(24, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, BookShelfDB model) {
    // Fills the single placeholder of getDeleteStatementQuery.
    sqLiteStatement.bindLong(1, model.id);
  }

  /**
   * Columns are looked up by name rather than position, so a cursor that holds only some columns
   * still loads. The OrDefault getters supply a default for int, long and string columns that are
   * absent or null.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, BookShelfDB model) {
    model.id = cursor.getIntOrDefault("id");
    model.bookId = cursor.getIntOrDefault("bookId");
    model.bookName = cursor.getStringOrDefault("bookName");
    model.url = cursor.getStringOrDefault("url");
    model.author = cursor.getStringOrDefault("author");
    model.introduction = cursor.getStringOrDefault("introduction");
    model.gender = cursor.getStringOrDefault("gender");
    model.type = cursor.getStringOrDefault("type");
    model.sortId = cursor.getIntOrDefault("sortId");
    model.status = cursor.getIntOrDefault("status");
    model.chapter = cursor.getIntOrDefault("chapter");
    model.pageNum = cursor.getIntOrDefault("pageNum");
    // Booleans take an explicit path: index -1 means the cursor lacks the column, and either that
    // or a SQL NULL sets false instead of calling getBoolean.
    int index_isRead = cursor.getColumnIndex("isRead");
    if(index_isRead != -1 && !cursor.isNull(index_isRead)) {
      model.isRead = cursor.getBoolean(index_isRead);
    } else {
      model.isRead = false;
    }
    model.lastTime = cursor.getLongOrDefault("lastTime");
    model.lastChapter = cursor.getStringOrDefault("lastChapter");
    int index_isLocal = cursor.getColumnIndex("isLocal");
    if(index_isLocal != -1 && !cursor.isNull(index_isLocal)) {
      model.isLocal = cursor.getBoolean(index_isLocal);
    } else {
      model.isLocal = false;
    }
    model.localUrl = cursor.getStringOrDefault("localUrl");
    model.localSize = cursor.getStringOrDefault("localSize");
    model.localName = cursor.getStringOrDefault("localName");
    model.lastReadTime = cursor.getLongOrDefault("lastReadTime");
    model.lastReadChapter = cursor.getStringOrDefault("lastReadChapter");
    int index_isUpdate = cursor.getColumnIndex("isUpdate");
    if(index_isUpdate != -1 && !cursor.isNull(index_isUpdate)) {
      model.isUpdate = cursor.getBoolean(index_isUpdate);
    } else {
      model.isUpdate = false;
    }
    int index_isCache = cursor.getColumnIndex("isCache");
    if(index_isCache != -1 && !cursor.isNull(index_isCache)) {
      model.isCache = cursor.getBoolean(index_isCache);
    } else {
      model.isCache = false;
    }
  }

  /**
   * The id > 0 test short-circuits, so a model whose id is 0 is reported absent without running
   * the count query. Otherwise the query looks for a row that matches getPrimaryConditionClause.
   */
  @Override
  public final boolean exists(BookShelfDB model, DatabaseWrapper wrapper) {
    return model.id > 0 && SQLite.selectCountOf()
    .from(BookShelfDB.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Builds the clause id = model.id, which exists passes as its WHERE condition.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(BookShelfDB model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getTableName() {
    return "`BookShelfDB`";
  }

  /**
   * AUTOINCREMENT on id stops SQLite from reusing the keys of deleted rows. No other column has a
   * constraint, so any of them may hold NULL, which loadFromCursor handles.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `BookShelfDB`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `bookId` INTEGER, `bookName` TEXT, `url` TEXT, `author` TEXT, `introduction` TEXT, `gender` TEXT, `type` TEXT, `sortId` INTEGER, `status` INTEGER, `chapter` INTEGER, `pageNum` INTEGER, `isRead` INTEGER, `lastTime` INTEGER, `lastChapter` TEXT, `isLocal` INTEGER, `localUrl` TEXT, `localSize` TEXT, `localName` TEXT, `lastReadTime` INTEGER, `lastReadChapter` TEXT, `isUpdate` INTEGER, `isCache` INTEGER)";
  }

  /**
   * Leaves out id and has 22 placeholders, matching bindToInsertStatement with start 0.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `BookShelfDB`(`bookId`,`bookName`,`url`,`author`,`introduction`,`gender`,`type`,`sortId`,`status`,`chapter`,`pageNum`,`isRead`,`lastTime`,`lastChapter`,`isLocal`,`localUrl`,`localSize`,`localName`,`lastReadTime`,`lastReadChapter`,`isUpdate`,`isCache`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Includes id and has 23 placeholders, matching bindToStatement.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `BookShelfDB`(`id`,`bookId`,`bookName`,`url`,`author`,`introduction`,`gender`,`type`,`sortId`,`status`,`chapter`,`pageNum`,`isRead`,`lastTime`,`lastChapter`,`isLocal`,`localUrl`,`localSize`,`localName`,`lastReadTime`,`lastReadChapter`,`isUpdate`,`isCache`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Sets all 23 columns, then adds a WHERE id placeholder for 24 in all, matching
   * bindToUpdateStatement.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `BookShelfDB` SET `id`=?,`bookId`=?,`bookName`=?,`url`=?,`author`=?,`introduction`=?,`gender`=?,`type`=?,`sortId`=?,`status`=?,`chapter`=?,`pageNum`=?,`isRead`=?,`lastTime`=?,`lastChapter`=?,`isLocal`=?,`localUrl`=?,`localSize`=?,`localName`=?,`lastReadTime`=?,`lastReadChapter`=?,`isUpdate`=?,`isCache`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `BookShelfDB` WHERE `id`=?";
  }

  @Override
  public final BookShelfDB newInstance() {
    return new BookShelfDB();
  }

  /**
   * The auto-increment saver pairs with getAutoIncrementingId and updateAutoIncrement to handle
   * the generated id.
   */
  @Override
  public final ModelSaver<BookShelfDB> createSingleModelSaver() {
    return new AutoIncrementModelSaver<BookShelfDB>();
  }
}
