/*
 * Checks ReadHistoryActivity's list of BookReadDB rows: its order by last read time, the reader
 * intent a tapped row starts, and the dialog that must be confirmed before both list and table are
 * cleared. Tests save rows through read, then build the activity with open, which sets the
 * activity and list fields and idles the main looper so the list can fill. rowText and clear use
 * those fields, so open has to run first. TestServer is started once for the class, before any
 * test.
 */
package com.calrerel.shelftools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.db.BookReadDB;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.activity.ReadHistoryActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: reading history (newest first, open in the reader, clear). */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start(); // covers load from the server replacement
    }

    private ReadHistoryActivity activity;
    private RecyclerView list;

    /**
     * Stores one history row; the chapter is bookId mod 10, so book 53 stores chapter 3, which the
     * first test reads back from the started intent.
     */
    private static void read(int bookId, String name, long when, String chapter) {
        BookReadDB b = new BookReadDB();
        b.setBookId(bookId);
        b.setBookName(name);
        b.setUrl("c" + bookId + ".jpg");
        b.setRead(true);
        b.setChapter(bookId % 10);
        b.setLastReadTime(when);
        b.setLastReadChapter(chapter);
        b.save();
    }

    private void open() {
        activity = Robolectric.buildActivity(ReadHistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.read_history_recyclerView);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Reads from bound child views, so only rows already laid out can be checked; i is a child
     * index, which matches the adapter position only while the list sits at its top.
     */
    private String rowText(int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest AlertDialog the shadow recorded, or null when the click opened none; the
     * empty-history check relies on that null.
     */
    private AlertDialog clear() {
        activity.findViewById(R.id.read_history_clear_tv).performClick();
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsNewestFirstAndOpensTheTappedBookInTheReader() {
        // Times are saved out of order, so the shown order can only come from sorting, not from
        // insertion.
        read(51, "Older", 1000L, "第一章");
        read(52, "Newest", 3000L, "第三章");
        read(53, "Middle", 2000L, "第二章");
        open();
        assertEquals(3, list.getChildCount());
        assertEquals("Newest", rowText(0, R.id.read_history_item_name));
        assertEquals("Middle", rowText(1, R.id.read_history_item_name));
        assertEquals("Older", rowText(2, R.id.read_history_item_name));
        assertTrue(rowText(0, R.id.read_history_item_chapter).contains("第三章"));

        // Child 1 is Middle, book 53; the intent's BookModel carries chapter 53 mod 10, which is
        // 3.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        BookModel book = intent.getParcelableExtra("bookModel");
        assertEquals(53, book.getBookid());
        assertEquals(3, book.getChapter());
    }

    @Test
    public void clearAsksFirstThenEmptiesListAndTable() {
        open();
        assertNull(clear()); // nothing to clear: no dialog

        read(61, "One", 1000L, "c1");
        read(62, "Two", 2000L, "c2");
        open();
        clear().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消
        shadowOf(getMainLooper()).idle();
        // Cancel leaves both the adapter and the table unchanged; only the confirm below empties
        // them.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, SQLite.select().from(BookReadDB.class).queryList().size());

        clear().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确认
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(SQLite.select().from(BookReadDB.class).queryList().isEmpty());
    }

    @Test
    public void manyEntriesSharingReadTimesSortNewestFirstInStoredOrder() {
        // Read times are 1000 times (i mod 3), giving 0, 1000 and 2000 in turn, so books B2, B5,
        // B8 and so on tie at the newest time; B2 before B5 shows ties keep the order they were
        // stored in.
        for (int i = 0; i < 32; i++) {
            read(100 + i, "B" + i, 1000L * (i % 3), "c");
        }
        open();
        // All 32 entries are in the adapter though only the top rows are bound, so only the first
        // two children are read.
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals("B2", rowText(0, R.id.read_history_item_name));
        assertEquals("B5", rowText(1, R.id.read_history_item_name));
    }
}
