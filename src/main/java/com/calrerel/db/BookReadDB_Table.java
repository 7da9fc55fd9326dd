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

/**
 * Adapts BookReadDB objects to the `BookReadDB` SQLite table: it binds model fields to the insert,
 * update and delete statements, fills models from cursor rows, and supplies the SQL text those
 * bindings fit. Column order is shared by ALL_COLUMN_PROPERTIES, the creation and insert queries
 * and the bind indices, so adding or moving a column means editing all of them together.
 */
public final class BookReadDB_Table extends ModelAdapter<BookReadDB> {

  /**
   * bookId is the table's only primary-key column, so getPrimaryConditionClause, the delete
   * statement and the WHERE part of the update all match rows on it alone.
   */
  public static final Property<Integer> bookId = new Property<Integer>(BookReadDB.class, "bookId");

  public static final Property<String> bookName = new Property<String>(BookReadDB.class, "bookName");

  public static final Property<String> url = new Property<String>(BookReadDB.class, "url");

  public static final Property<String> author = new Property<String>(BookReadDB.class, "author");

  public static final Property<String> introduction = new Property<String>(BookReadDB.class, "introduction");

  public static final Property<String> gender = new Property<String>(BookReadDB.class, "gender");

  public static final Property<String> type = new Property<String>(BookReadDB.class, "type");

  public static final Property<Integer> sortId = new Property<Integer>(BookReadDB.class, "sortId");

  public static final Property<Integer> status = new Property<Integer>(BookReadDB.class, "status");

  public static final Property<Integer> chapter = new Property<Integer>(BookReadDB.class, "chapter");

  public static final Property<Integer> pageNum = new Property<Integer>(BookReadDB.class, "pageNum");

  /**
   * Declared as Boolean, but the table stores this as an INTEGER 0 or 1; the binding methods
   * convert true to 1 and false to 0, and loadFromCursor converts back.
   */
  public static final Property<Boolean> isRead = new Property<Boolean>(BookReadDB.class, "isRead");

  /**
   * Held as a long in the model and bound with bindLong into an INTEGER column.
   */
  public static final Property<Long> lastTime = new Property<Long>(BookReadDB.class, "lastTime");

  public static final Property<String> lastChapter = new Property<String>(BookReadDB.class, "lastChapter");

  public static final Property<Boolean> isLocal = new Property<Boolean>(BookReadDB.class, "isLocal");

  public static final Property<String> localUrl = new Property<String>(BookReadDB.class, "localUrl");

  public static final Property<String> localSize = new Property<String>(BookReadDB.class, "localSize");

  public static final Property<String> localName = new Property<String>(BookReadDB.class, "localName");

  public static final Property<Long> lastReadTime = new Property<Long>(BookReadDB.class, "lastReadTime");

  public static final Property<String> lastReadChapter = new Property<String>(BookReadDB.class, "lastReadChapter");

  /**
   * Lists the twenty columns in the same order as the CREATE and INSERT column lists, so position
   * n here corresponds to placeholder n in the insert statement.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{bookId,bookName,url,author,introduction,gender,type,sortId,status,chapter,pageNum,isRead,lastTime,lastChapter,isLocal,localUrl,localSize,localName,lastReadTime,lastReadChapter};

  public BookReadDB_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public Class<BookReadDB> getModelClass() {
    return BookReadDB.class;
  }

  @Override
  public String getTableName() {
    return "`BookReadDB`";
  }

  @Override
  public Property getProperty(String columnName) {
    // Quoting first lets a caller pass either bookId or `bookId`; both become the backticked form
    // that the case labels use.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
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
      // Any name that is not one of the twenty columns ends here, including a valid column of
      // another table, so lookups never silently return an unrelated property.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public void bindToInsertValues(ContentValues contentValues, BookReadDB model) {
    contentValues.put("`bookId`", model.bookId);
    contentValues.put("`bookName`", model.bookName);
    contentValues.put("`url`", model.url);
    contentValues.put("`author`", model.author);
    contentValues.put("`introduction`", model.introduction);
    contentValues.put("`gender`", model.gender);
    contentValues.put("`type`", model.type);
    contentValues.put("`sortId`", model.sortId);
    contentValues.put("`status`", model.status);
    contentValues.put("`chapter`", model.chapter);
    contentValues.put("`pageNum`", model.pageNum);
    contentValues.put("`isRead`", model.isRead ? 1 : 0);
    contentValues.put("`lastTime`", model.lastTime);
    contentValues.put("`lastChapter`", model.lastChapter);
    contentValues.put("`isLocal`", model.isLocal ? 1 : 0);
    contentValues.put("`localUrl`", model.localUrl);
    contentValues.put("`localSize`", model.localSize);
    contentValues.put("`localName`", model.localName);
    contentValues.put("`lastReadTime`", model.lastReadTime);
    contentValues.put("`lastReadChapter`", model.lastReadChapter);
  }

  @Override
  public void bindToInsertStatement(DatabaseStatement databaseStatement, BookReadDB model, int start) {
    databaseStatement.bindLong(1 + start, model.bookId);
    databaseStatement.bindStringOrNull(2 + start, model.bookName);
    databaseStatement.bindStringOrNull(3 + start, model.url);
    databaseStatement.bindStringOrNull(4 + start, model.author);
    databaseStatement.bindStringOrNull(5 + start, model.introduction);
    databaseStatement.bindStringOrNull(6 + start, model.gender);
    databaseStatement.bindStringOrNull(7 + start, model.type);
    databaseStatement.bindLong(8 + start, model.sortId);
    databaseStatement.bindLong(9 + start, model.status);
    databaseStatement.bindLong(10 + start, model.chapter);
    databaseStatement.bindLong(11 + start, model.pageNum);
    databaseStatement.bindLong(12 + start, model.isRead ? 1L : 0L);
    databaseStatement.bindLong(13 + start, model.lastTime);
    databaseStatement.bindStringOrNull(14 + start, model.lastChapter);
    databaseStatement.bindLong(15 + start, model.isLocal ? 1L : 0L);
    databaseStatement.bindStringOrNull(16 + start, model.localUrl);
    databaseStatement.bindStringOrNull(17 + start, model.localSize);
    databaseStatement.bindStringOrNull(18 + start, model.localName);
    databaseStatement.bindLong(19 + start, model.lastReadTime);
    databaseStatement.bindStringOrNull(20 + start, model.lastReadChapter);
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement databaseStatement, BookReadDB model) {
    databaseStatement.bindLong(1, model.bookId);
    databaseStatement.bindStringOrNull(2, model.bookName);
    databaseStatement.bindStringOrNull(3, model.url);
    databaseStatement.bindStringOrNull(4, model.author);
    databaseStatement.bindStringOrNull(5, model.introduction);
    databaseStatement.bindStringOrNull(6, model.gender);
    databaseStatement.bindStringOrNull(7, model.type);
    databaseStatement.bindLong(8, model.sortId);
    databaseStatement.bindLong(9, model.status);
    databaseStatement.bindLong(10, model.chapter);
    databaseStatement.bindLong(11, model.pageNum);
    databaseStatement.bindLong(12, model.isRead ? 1L : 0L);
    databaseStatement.bindLong(13, model.lastTime);
    databaseStatement.bindStringOrNull(14, model.lastChapter);
    databaseStatement.bindLong(15, model.isLocal ? 1L : 0L);
    databaseStatement.bindStringOrNull(16, model.localUrl);
    databaseStatement.bindStringOrNull(17, model.localSize);
    databaseStatement.bindStringOrNull(18, model.localName);
    databaseStatement.bindLong(19, model.lastReadTime);
    databaseStatement.bindStringOrNull(20, model.lastReadChapter);
    // The same bookId fills both the SET and the WHERE placeholders. The update therefore finds
    // the row by the model's current key and leaves that key unchanged; if no row has that bookId,
    // nothing is updated.
    databaseStatement.bindLong(21, model.bookId);
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement databaseStatement, BookReadDB model) {
    databaseStatement.bindLong(1, model.bookId);
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, BookReadDB model) {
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
    // getColumnIndex returns -1 when the cursor lacks the column. A missing column or a NULL value
    // both give false, so the boolean fields always end up with a value.
    int index_isRead = cursor.getColumnIndex("isRead");
    if (index_isRead != -1 && !cursor.isNull(index_isRead)) {
      model.isRead = cursor.getBoolean(index_isRead);
    } else {
      model.isRead = false;
    }
    model.lastTime = cursor.getLongOrDefault("lastTime");
    model.lastChapter = cursor.getStringOrDefault("lastChapter");
    // Same fallback as isRead: an absent or NULL isLocal column reads as false.
    int index_isLocal = cursor.getColumnIndex("isLocal");
    if (index_isLocal != -1 && !cursor.isNull(index_isLocal)) {
      model.isLocal = cursor.getBoolean(index_isLocal);
    } else {
      model.isLocal = false;
    }
    model.localUrl = cursor.getStringOrDefault("localUrl");
    model.localSize = cursor.getStringOrDefault("localSize");
    model.localName = cursor.getStringOrDefault("localName");
    model.lastReadTime = cursor.getLongOrDefault("lastReadTime");
    model.lastReadChapter = cursor.getStringOrDefault("lastReadChapter");
  }

  @Override
  public boolean exists(BookReadDB model, DatabaseWrapper wrapper) {
    // Builds a COUNT query restricted by the primary-key clause, so the result reflects whether a
    // row with this model's bookId is already stored; the other fields are not compared.
    return SQLite.selectCountOf()
    .from(BookReadDB.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(BookReadDB model) {
    // Starts an empty condition group and adds a single equality on bookId. That single-column
    // condition is the identity used by exists and matches the WHERE clauses of the update and
    // delete queries.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(bookId.eq(model.bookId));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes running this again on an existing table a no-op. Booleans and times are
    // declared INTEGER to match how they are bound, and PRIMARY KEY(bookId) means inserting a
    // second row with the same bookId fails instead of adding a duplicate.
    return "CREATE TABLE IF NOT EXISTS `BookReadDB`(`bookId` INTEGER, `bookName` TEXT, `url` TEXT, `author` TEXT, `introduction` TEXT, `gender` TEXT, `type` TEXT, `sortId` INTEGER, `status` INTEGER, `chapter` INTEGER, `pageNum` INTEGER, `isRead` INTEGER, `lastTime` INTEGER, `lastChapter` TEXT, `isLocal` INTEGER, `localUrl` TEXT, `localSize` TEXT, `localName` TEXT, `lastReadTime` INTEGER, `lastReadChapter` TEXT, PRIMARY KEY(`bookId`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `BookReadDB` WHERE `bookId`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Twenty SET placeholders followed by one WHERE placeholder, for 21 in total, matching the 21
    // bindings in bindToUpdateStatement.
    return "UPDATE `BookReadDB` SET `bookId`=?,`bookName`=?,`url`=?,`author`=?,`introduction`=?,`gender`=?,`type`=?,`sortId`=?,`status`=?,`chapter`=?,`pageNum`=?,`isRead`=?,`lastTime`=?,`lastChapter`=?,`isLocal`=?,`localUrl`=?,`localSize`=?,`localName`=?,`lastReadTime`=?,`lastReadChapter`=? WHERE `bookId`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The twenty VALUES placeholders follow this column list, which bindToInsertStatement fills in
    // the same order, offset by its start argument.
    return "INSERT INTO `BookReadDB`(`bookId`,`bookName`,`url`,`author`,`introduction`,`gender`,`type`,`sortId`,`status`,`chapter`,`pageNum`,`isRead`,`lastTime`,`lastChapter`,`isLocal`,`localUrl`,`localSize`,`localName`,`lastReadTime`,`lastReadChapter`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final BookReadDB newInstance() {
    return new BookReadDB();
  }
}
