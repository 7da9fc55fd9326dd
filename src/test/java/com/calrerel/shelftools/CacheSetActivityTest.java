/*
 * Tests the cache manager screen, which lists cached online books and local books and lets the
 * user tick rows and delete them. seed() stores one cached online book, one uncached online book
 * and one local book, and the screen is expected to list only the first and last. Rows are found
 * by their displayed name among the bound children, so rowOf() and tick() only see rows that are
 * currently laid out. Deleting a local book removes its database row, while deleting a cached book
 * keeps the row, clears its cache flag and removes its chapter files. The edit button toggles edit
 * mode, and the delete label shows the current tick count in parentheses.
 */
package com.calrerel.shelftools;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.db.BookShelfDB;
import com.calrerel.http.Msgs;
import com.calrerel.ui.activity.CacheSetActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: cache manager (cached and local books, edit, tick, delete). */
@RunWith(RobolectricTestRunner.class)
public class CacheSetActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start(); // covers load from the server replacement
    }

    private CacheSetActivity activity;
    private RecyclerView list;

    private void open() {
        activity = Robolectric.buildActivity(CacheSetActivity.class).setup().get();
        list = activity.findViewById(R.id.cache_set_recyclerView);
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Only bound children are searched, and the returned value is the child index. When no row
     * matches, the AssertionError makes a call with an ignored result work as a presence check.
     */
    private int rowOf(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.cache_set_item_name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void tick(String name) {
        list.getChildAt(rowOf(name)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Seeds three rows: an online book with isCache set directly, an online book without it, and a
     * local book with a stored size.
     */
    static void seed() {
        BookShelfDB cached = new BookShelfDB();
        cached.setBookId(41);
        cached.setBookName("Cached");
        cached.setUrl("c41.jpg");
        cached.isCache = true;
        cached.save();
        BookShelfDB plain = new BookShelfDB();
        plain.setBookId(42);
        plain.setBookName("Plain");
        plain.setUrl("c42.jpg");
        plain.save();
        BookShelfDB local = new BookShelfDB();
        local.setLocal(true);
        local.setLocalName("mine.txt");
        local.setLocalSize("9B");
        local.setLocalUrl("/sdcard/mine.txt");
        local.save();
    }

    @Test
    public void deletingTicksClearsCacheFlagOrRemovesLocalBook() throws Exception {
        seed();
        // Writes two chapter files of 3072 bytes each into book 41's folder under Msgs.bookPath.
        // Their 6144 bytes are 6144 / 1024 = 6 KB, which is shown as "6.00KB".
        File folder = new File(Msgs.bookPath + "/41");
        folder.mkdirs();
        for (int chapter = 1; chapter <= 2; chapter++) {
            FileOutputStream out = new FileOutputStream(new File(folder, chapter + ".bb"));
            out.write(new byte[3072]);
            out.close();
        }
        open();
        // Of the three seeded rows, the uncached online book is not listed, so only two items
        // appear.
        assertEquals(2, list.getAdapter().getItemCount()); // the plain online book is not listed
        // a cached book's size is the total of its chapter files
        assertEquals("6.00KB", ((TextView) list.getChildAt(rowOf("Cached")).findViewById(R.id.cache_set_item_size)).getText().toString());
        rowOf("mine.txt");

        // Entering edit mode turns the button text to "完成" and shows the bottom bar holding
        // select-all and delete.
        click(R.id.cache_set_tv);
        assertEquals("完成", text(R.id.cache_set_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cache_set_bottom).getVisibility());
        tick("mine.txt");
        assertEquals("删除（1）", text(R.id.cache_set_delete));
        click(R.id.cache_set_delete);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("删除（0）", text(R.id.cache_set_delete));
        // Only the local book's row is deleted, so two of the three seeded rows remain.
        assertEquals(2, SQLite.select().from(BookShelfDB.class).queryList().size()); // local row gone

        tick("Cached");
        click(R.id.cache_set_delete);
        // Deleting the last listed row also leaves edit mode, so the button reads "编辑" again and
        // the bottom bar is hidden.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("编辑", text(R.id.cache_set_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.cache_set_bottom).getVisibility());
        // listFiles() returns an empty array here, not null, so the folder itself is still there
        // and only the chapter files were removed.
        assertEquals(0, folder.listFiles().length); // its chapter files are gone
        List<BookShelfDB> rows = SQLite.select().from(BookShelfDB.class).queryList();
        assertEquals(2, rows.size()); // the cached book stays on the shelf ...
        for (BookShelfDB row : rows) {
            assertFalse(row.isCache); // ... without its cache flag
        }
    }

    @Test
    public void deleteNeedsATickAndSelectAllTakesEveryRow() {
        seed();
        open();
        click(R.id.cache_set_tv);
        // With nothing ticked, delete changes neither the list nor the database.
        click(R.id.cache_set_delete); // nothing ticked
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(3, SQLite.select().from(BookShelfDB.class).queryList().size());

        // Select all acts as a toggle: the first click ticks both rows and the second click clears
        // every tick.
        click(R.id.cache_set_all);
        assertEquals("删除（2）", text(R.id.cache_set_delete));
        click(R.id.cache_set_all); // 取消
        assertEquals("删除（0）", text(R.id.cache_set_delete));
        tick("Cached");
        assertEquals("删除（1）", text(R.id.cache_set_delete));
        // After one manual tick, select all still ends with both rows ticked. Deleting then
        // empties the list, leaving only the two online rows, neither flagged as cached.
        click(R.id.cache_set_all);
        click(R.id.cache_set_delete);
        assertEquals(0, list.getAdapter().getItemCount());
        List<BookShelfDB> rows = SQLite.select().from(BookShelfDB.class).queryList();
        assertEquals(2, rows.size());
        assertTrue(!rows.get(0).isCache && !rows.get(1).isCache);
    }

    @Test
    public void selectAllAfterLeavingEditModeDeletesEveryBookEvenOffScreen() {
        for (int i = 0; i < 30; i++) {
            BookShelfDB local = new BookShelfDB();
            local.setLocal(true);
            local.setLocalName("book" + i + ".txt");
            local.setLocalUrl("/sdcard/book" + i + ".txt");
            local.save();
        }
        open();
        // With 30 rows, fewer than 30 are bound as children. The select-all count must therefore
        // come from the data rather than from the visible views.
        assertTrue(list.getChildCount() < 30); // only the first rows are bound
        click(R.id.cache_set_tv);
        click(R.id.cache_set_all);
        // Leaving edit mode ends select-all, so reopening edit mode and pressing select all
        // selects all rows again instead of clearing them.
        click(R.id.cache_set_tv); // 完成: select-all ends with edit mode
        click(R.id.cache_set_tv);
        click(R.id.cache_set_all); // so this selects all again
        // All 30 rows are counted, including the off-screen ones, and the delete removes every one
        // of them from the database.
        assertEquals("删除（30）", text(R.id.cache_set_delete));
        click(R.id.cache_set_delete);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(SQLite.select().from(BookShelfDB.class).queryList().isEmpty());
    }
}
