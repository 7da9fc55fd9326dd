/*
 * Exercises the app's DBFlow models against a real SQLite database under Robolectric: shelf rows
 * are saved, queried, updated and deleted; bookmarks and search terms are inserted and cleared;
 * and a read-history row is written inside an asynchronous transaction. Queries go through the
 * generated _Table column properties, and each test sets up FlowManager first.
 */
package com.calrerel.db;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's tables, through its own models and _Table classes, on a real SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void setUp() {
        // DBFlow needs to be initialized with a context before any model is saved or queried, so
        // this runs before each test.
        FlowManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a shelf row that is not yet saved; the fixed millisecond timestamp checks that a long
     * value survives the round trip unchanged.
     */
    private static BookShelfDB shelfBook(int bookId, String name) {
        BookShelfDB book = new BookShelfDB();
        book.setBookId(bookId);
        book.setBookName(name);
        book.setLastTime(1700000000123L);
        book.setRead(true);
        return book;
    }

    @Test
    public void shelfRowsAreSavedQueriedUpdatedAndDeleted() {
        // Apostrophes and double quotes in the name check that values are bound or escaped rather
        // than breaking the SQL.
        BookShelfDB online = shelfBook(7, "O'Neil's \"night\" book");
        assertTrue(online.save());
        BookShelfDB local = shelfBook(0, "local.txt");
        local.setLocal(true);
        local.setLocalUrl("/sdcard/books/local.txt");
        local.save();
        // the auto-increment ids are filled in on insert
        assertTrue(online.id > 0);
        // The local book was inserted second, so its generated id is larger.
        assertTrue(local.id > online.id);

        BookShelfDB byId = SQLite.select().from(BookShelfDB.class)
                .where(BookShelfDB_Table.bookId.eq(7)).querySingle();
        assertEquals(online.id, byId.id);
        assertEquals("O'Neil's \"night\" book", byId.getBookName());
        assertEquals(1700000000123L, byId.getLastTime());
        assertTrue(byId.isRead());
        assertFalse(byId.isLocal());
        List<BookShelfDB> byUrl = new Select().from(BookShelfDB.class)
                .where(BookShelfDB_Table.localUrl.eq("/sdcard/books/local.txt")).queryList();
        assertEquals(1, byUrl.size());
        assertEquals(local.id, byUrl.get(0).id);
        assertTrue(byUrl.get(0).isLocal());
        // No row matches, so querySingle returns null instead of throwing.
        assertNull(SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(8)).querySingle());

        // saving a stored row again updates it
        byId.setChapter(3);
        byId.save();
        // A second save of a stored row updates it, so the table still holds two rows.
        assertEquals(2, SQLite.select().from(BookShelfDB.class).queryList().size());

        // Only the two set columns change; the chapter of 3 saved earlier stays, as checked below.
        SQLite.update(BookShelfDB.class)
                .set(BookShelfDB_Table.isCache.eq(true), BookShelfDB_Table.lastChapter.eq("Chapter 9"))
                .where(BookShelfDB_Table.bookId.eq(7)).execute();
        BookShelfDB updated = SQLite.select().from(BookShelfDB.class)
                .where(BookShelfDB_Table.isCache.eq(true)).querySingle();
        assertEquals(online.id, updated.id);
        assertEquals(3, updated.getChapter());
        assertEquals("Chapter 9", updated.getLastChapter());
        assertFalse(SQLite.select().from(BookShelfDB.class)
                .where(BookShelfDB_Table.localUrl.eq("/sdcard/books/local.txt")).querySingle().isCache);

        // deleting a local book the way the shelf screens do, by a BookMarkDB column of the same name
        SQLite.delete(BookShelfDB.class).where(BookMarkDB_Table.localUrl.eq("/sdcard/books/local.txt")).execute();
        assertEquals(1, new Select().from(BookShelfDB.class).queryList().size());
        assertTrue(online.exists());
        assertFalse(local.exists());
        // A delete with no where clause empties the whole table.
        SQLite.delete(BookShelfDB.class).execute();
        assertEquals(0, new Select().from(BookShelfDB.class).queryList().size());
    }

    @Test
    public void bookmarksAndSearchHistory() {
        for (int position = 1; position <= 3; position++) {
            BookMarkDB mark = new BookMarkDB();
            mark.setBookId(7);
            mark.setPosition(position);
            mark.setChapterName("Chapter " + position);
            mark.setLastString("text");
            mark.insert();
            // The ids are expected to be 1, 2 and 3, so the bookmark table must start empty in
            // each test.
            assertEquals(position, mark.id);
        }
        SQLite.delete(BookMarkDB.class).where(BookMarkDB_Table.position.eq(2),
                BookMarkDB_Table.chapterName.eq("Chapter 2"), BookMarkDB_Table.bookId.eq(7)).execute();
        List<BookMarkDB> marks = new Select().from(BookMarkDB.class).where(BookMarkDB_Table.bookId.eq(7)).queryList();
        assertEquals(2, marks.size());
        // With position 2 gone, the remaining two come back in insertion order, and the second is
        // position 3.
        assertEquals("Chapter 3", marks.get(1).getChapterName());

        for (String name : new String[]{"sword", "moon", "sword"}) {
            SearchBookDB term = new SearchBookDB();
            term.setName(name);
            term.save();
        }
        // Three saves with one name repeated leave two rows, so saving the same term again adds no
        // new row.
        assertEquals(2, new Select().from(SearchBookDB.class).queryList().size());
        SQLite.delete().from(SearchBookDB.class).execute();
        assertEquals(0, new Select().from(SearchBookDB.class).queryList().size());
    }

    @Test
    public void asyncTransactionSaves() throws InterruptedException {
        // The transaction runs off the calling thread, so the row may not exist when execute
        // returns.
        FlowManager.getDatabase(AppDataBase.class).beginTransactionAsync(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                BookReadDB history = new BookReadDB();
                history.setBookId(5);
                history.setBookName("Five");
                history.setLastReadTime(42L);
                history.save(databaseWrapper);
            }
        }).build().execute();

        BookReadDB read = null;
        // Polls every 20 ms up to 250 times, about 5 seconds in all, and stops as soon as the row
        // appears.
        for (int i = 0; i < 250 && read == null; i++) {
            Thread.sleep(20);
            read = SQLite.select().from(BookReadDB.class).where(BookReadDB_Table.bookId.eq(5)).querySingle();
        }
        assertNotNull(read);
        assertEquals("Five", read.getBookName());
        assertEquals(42L, read.getLastReadTime());
    }
}
