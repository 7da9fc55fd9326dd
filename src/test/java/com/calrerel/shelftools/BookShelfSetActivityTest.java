/*
 * Tests the shelf edit screen, where books are ticked, all selected, or deleted, backed by
 * BookShelfDB rows that the tests insert directly. The helpers shelfBook() and shelfLocal() seed
 * online and local rows, and shelfNames() reads back what remains in the database. shelfTab() lays
 * out MainActivity's shelf list and collects its visible texts, so a test can check that the main
 * screen reloads after a delete. open(), tick() and click() run the main looper after each action
 * so adapter and label updates land before the asserts. A static shelf-mode flag switches the
 * screen between grid and list layouts, and it is reset after each test.
 */
package com.calrerel.shelftools;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.TestServer;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.ui.activity.BookShelfSetActivity;
import com.calrerel.ui.activity.MainActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: shelf edit (tick, select all, delete). */
@RunWith(RobolectricTestRunner.class)
public class BookShelfSetActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start(); // covers load from the server replacement
    }

    /**
     * bookShelfModeList is static and outlives a single test. Resetting it after each test keeps
     * the list mode set in one test from leaking into the others.
     */
    @After
    public void mode() {
        MyApplication.bookShelfModeList = false;
    }

    /**
     * Saves an online-book row whose cover name is derived from its id, so book 11 gets
     * "cover11.jpg".
     */
    static void shelfBook(int bookId, String name) {
        BookShelfDB b = new BookShelfDB();
        b.setBookId(bookId);
        b.setBookName(name);
        b.setUrl("cover" + bookId + ".jpg");
        b.save();
    }

    /**
     * The local name is the text after the last '/'. For example "/sdcard/books/gamma.txt" gives
     * "gamma.txt", and a path without a slash (lastIndexOf returns -1) keeps the whole path.
     */
    static void shelfLocal(String path) {
        BookShelfDB b = new BookShelfDB();
        b.setLocal(true);
        b.setLocalUrl(path);
        b.setLocalName(path.substring(path.lastIndexOf('/') + 1));
        b.save();
    }

    /**
     * Local rows are reported by their local name and online rows by their book name, in the order
     * the query returns them.
     */
    static List<String> shelfNames() {
        List<String> names = new ArrayList<>();
        for (BookShelfDB b : SQLite.select().from(BookShelfDB.class).queryList()) {
            names.add(b.isLocal() ? b.getLocalName() : b.getBookName());
        }
        return names;
    }

    /** The texts the shelf tab of a running MainActivity shows. */
    static String shelfTab(MainActivity main) {
        // Robolectric does no real layout pass, so the list is measured and then laid out 4000 px
        // tall. The large height lets the rows in these tests all be bound as children before
        // their texts are collected.
        shadowOf(getMainLooper()).idle();
        RecyclerView shelf = main.findViewById(R.id.bookshelf_recyclerView);
        shelf.measure(0, 0);
        shelf.layout(0, 0, 480, 4000);
        StringBuilder texts = new StringBuilder();
        collect(shelf, texts);
        return texts.toString();
    }

    /**
     * Walks the views depth first and appends each visible TextView's text followed by '|', for
     * example "Alpha|Beta|". Hidden texts are skipped, and a TextView's own children are not
     * searched.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private BookShelfSetActivity activity;
    private RecyclerView list;

    private void open() {
        activity = Robolectric.buildActivity(BookShelfSetActivity.class).setup().get();
        list = activity.findViewById(R.id.bookshelf_set_recyclerView);
        shadowOf(getMainLooper()).idle();
    }

    private void tick(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not bound, so only
        // rows that are currently laid out can be ticked this way.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.bookshelf_set_count)).getText().toString();
    }

    @Test
    public void tickingTwoBooksAndDeletingRemovesJustThose() {
        shelfBook(11, "Alpha");
        shelfBook(12, "Beta");
        shelfLocal("/sdcard/books/gamma.txt");
        // MainActivity is opened before the edit screen, so its shelf tab is alive when the delete
        // event arrives and can be checked afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shelfTab(main.get()).contains("Alpha|Beta|gamma.txt|"));
        open();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, list.getAdapter().getItemCount());

        // Ticking positions 0 and 2 marks "Alpha" and "gamma.txt", giving a count of "2" and
        // leaving only "Beta" after the delete.
        tick(0);
        tick(2);
        assertEquals("2", count());
        click(R.id.bookshelf_set_delete);

        assertEquals(java.util.Collections.singletonList("Beta"), shelfNames());
        assertEquals(1, list.getAdapter().getItemCount());
        // After a delete the ticked set is emptied, so the count drops back to "0".
        assertEquals("0", count());
        String tab = shelfTab(main.get()); // the shelf tab reloaded on the event
        assertTrue(tab.contains("Beta|"));
        assertFalse(tab.contains("Alpha") || tab.contains("gamma"));
        main.pause().stop().destroy();
    }

    @Test
    public void deleteNeedsATickAndSelectAllEmptiesTheShelf() {
        MyApplication.bookShelfModeList = true; // list mode: the vertical adapter
        shelfBook(21, "Delta");
        // Marks the book as read with a last chapter. In list mode, the row then shows "您已经阅读到"
        // followed by that chapter name.
        SQLite.update(BookShelfDB.class).set(BookShelfDB_Table.isRead.eq(true), BookShelfDB_Table.lastReadChapter.eq("第一章 启程"))
                .where(BookShelfDB_Table.bookId.eq(21)).execute();
        shelfLocal("/sdcard/books/eps.txt");
        open();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("您已经阅读到第一章 启程", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.bookshelf_set_vertical_item_read)).getText().toString());

        // Delete with nothing ticked must leave both rows in place.
        click(R.id.bookshelf_set_delete); // nothing ticked
        assertEquals(2, shelfNames().size());

        click(R.id.bookshelf_set_all);
        assertEquals("2", count());
        click(R.id.bookshelf_set_delete);
        assertTrue(shelfNames().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void untickingOneAfterSelectAllDeletesOnlyTheRest() {
        shelfBook(31, "Zeta");
        shelfBook(32, "Eta");
        shelfBook(33, "Theta");
        open();
        // Select all ticks the three rows. Ticking position 1 again toggles "Eta" back off, so the
        // count is "2" and only "Eta" survives the delete.
        click(R.id.bookshelf_set_all);
        tick(1); // untick "Eta"
        assertEquals("2", count());
        click(R.id.bookshelf_set_delete);
        assertEquals(java.util.Collections.singletonList("Eta"), shelfNames());
    }
}
