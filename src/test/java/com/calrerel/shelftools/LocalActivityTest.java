/*
 * Drives LocalActivity under Robolectric against files written to the emulated external storage,
 * then checks both the list it shows and the BookShelfDB rows it saves. Before each test the
 * storage and phone-state permissions are granted and four files are written, all with the same
 * modification time: two .txt files with text, an empty .txt and a .pdf. Each scan therefore lists
 * exactly the two non-empty .txt files unless a test writes more. openAndScan must run before row,
 * click or list are used, because it sets the activity and list fields; the shelf is read straight
 * from the database through shelfPaths.
 */
package com.calrerel.shelftools;

import android.Manifest;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.db.BookShelfDB;
import com.calrerel.TestServer;
import com.calrerel.ui.activity.LocalActivity;
import com.calrerel.ui.activity.MainActivity;
import com.calrerel.ui.view.LoadingView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: local import (scan external storage, filter, tick or select all, add to the shelf). */
@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {
    /**
     * Fixed modification time given to every written file, so the row's time text can be checked
     * against a known day.
     */
    private static final long NOON = 1699963200000L; // 2023-11-14 12:00 UTC

    /**
     * Emulated external storage root; every test file is written under it, and saved shelf paths
     * are compared against File(root, name).getPath().
     */
    private File root;
    private LocalActivity activity;
    private RecyclerView list;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start(); // the main screen's calls go to the server replacement
    }

    @Before
    public void files() throws Exception {
        // Granting before any activity is built lets LocalActivity scan at once instead of
        // prompting; the third test denies the two storage permissions to take the prompt path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        root = Environment.getExternalStorageDirectory();
        write("first.txt", "hello");
        write("novels/second book.txt", "12345678");
        write("empty.txt", "");
        write("manual.pdf", "pdf");
    }

    /**
     * Missing parent folders are created first so nested names such as novels/second book.txt
     * work, and the time is set only after close so the final write cannot move it.
     */
    private void write(String name, String text) throws Exception {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        f.setLastModified(NOON);
    }

    /**
     * Builds and resumes the activity through setup, then waits for the scan; the asserts after
     * the loop fail the test if the title never reached the expected text or the loading view is
     * still shown.
     */
    private void openAndScan() throws Exception {
        activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        list = activity.findViewById(R.id.local_recyclerView);
        TextView title = activity.findViewById(R.id.local_title_tv);
        // Each round sleeps so the scanning work can progress and idles the main looper so
        // whatever it posted runs; 200 rounds of 20 ms cap the wait near four seconds.
        for (int i = 0; i < 200 && !"扫描成功".equals(title.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("扫描成功", title.getText().toString());
        LoadingView loading = activity.findViewById(R.id.local_load_iv);
        assertEquals(android.view.View.GONE, loading.getVisibility());
    }

    /** The row showing the file name, laid out. */
    private android.view.View row(String name) {
        // Measure and layout at 480 by 2000 px give the RecyclerView a size so it binds child
        // rows; only bound children are searched, so a name with no bound row ends in the
        // AssertionError below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.local_item_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Idling after the click lets handlers and any work they posted run before the next assert.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Collects the local url of every BookShelfDB row flagged local and sorts them, so tests
     * compare paths regardless of insert order; rows not flagged local, such as the online book
     * saved in the first test, are skipped.
     */
    private static List<String> shelfPaths() {
        List<String> paths = new ArrayList<>();
        for (BookShelfDB b : SQLite.select().from(BookShelfDB.class).queryList()) {
            if (b.isLocal()) {
                paths.add(b.getLocalUrl());
            }
        }
        Collections.sort(paths);
        return paths;
    }

    @Test
    public void tickedTextFileGoesOnTheShelf() throws Exception {
        BookShelfSetActivityTest.shelfBook(71, "Online"); // so the main screen opens on the shelf tab
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        openAndScan();
        assertEquals(2, list.getAdapter().getItemCount()); // empty and non-.txt files are left out
        android.view.View first = row("first.txt");
        assertEquals("5B", ((TextView) first.findViewById(R.id.local_item_size)).getText().toString());
        // The time is compared by its day prefix only; a noon UTC stamp stays on the same day in
        // any zone up to 12 hours away.
        assertTrue(((TextView) first.findViewById(R.id.local_item_time)).getText().toString().startsWith("2023-11-14"));

        click(R.id.local_into_bookShelf_linearLayout); // nothing ticked: nothing happens
        assertFalse(activity.isFinishing());
        assertTrue(shelfPaths().isEmpty());

        // Clicking the row itself ticks it, which the count view then reports as 1.
        first.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", ((TextView) activity.findViewById(R.id.local_count_tv)).getText().toString());
        click(R.id.local_into_bookShelf_linearLayout);

        // The saved path is the absolute file path under root, built the same way as File(root,
        // name).getPath().
        assertEquals(Collections.singletonList(new File(root, "first.txt").getPath()), shelfPaths());
        // Index 1 assumes rows come back in insert order, with the online book from shelfBook
        // first.
        BookShelfDB book = SQLite.select().from(BookShelfDB.class).queryList().get(1);
        assertEquals("first.txt", book.getLocalName());
        assertEquals("5B", book.getLocalSize());
        // Adding finishes the activity, and the main screen's shelf tab then lists the new book
        // after the online one.
        assertTrue(activity.isFinishing());
        assertTrue(BookShelfSetActivityTest.shelfTab(main.get()).contains("Online|first.txt|"));
        main.pause().stop().destroy();
    }

    @Test
    public void filterThenSelectAllAddsTheShownFilesOnceEach() throws Exception {
        // the file is on the shelf already: adding it again replaces the row
        BookShelfDB old = new BookShelfDB();
        old.setLocal(true);
        old.setLocalUrl(new File(root, "novels/second book.txt").getPath());
        old.save();

        openAndScan();
        EditText input = activity.findViewById(R.id.local_et_input);
        // The filter is matched against file names, so book leaves only second book.txt.
        input.setText("book");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        row("second book.txt");
        input.setText("Book"); // the match is case-sensitive
        // Checked without idling the looper, so this filter update takes effect within setText
        // itself.
        assertEquals(0, list.getAdapter().getItemCount());
        click(R.id.local_iv_delete); // clearing the filter shows every file again
        assertEquals(2, list.getAdapter().getItemCount());
        input.setText("second");
        shadowOf(getMainLooper()).idle();

        // Select all ticks only the one row the filter left, so the count reads 1 and the all
        // button's label changes to the asserted text.
        click(R.id.local_all_linearLayout);
        assertEquals("取消", ((TextView) activity.findViewById(R.id.local_all)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.local_count_tv)).getText().toString());
        click(R.id.local_into_bookShelf_linearLayout);

        assertEquals(Collections.singletonList(new File(root, "novels/second book.txt").getPath()), shelfPaths());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantingStorageInThePromptStartsTheScan() throws Exception {
        // With both storage permissions denied, setup asks for them instead of scanning.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The request is answered by hand: the shadow grant makes later permission checks pass,
        // and a zeroed results array reports each permission as granted, which starts the scan.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED
        TextView title = activity.findViewById(R.id.local_title_tv);
        for (int i = 0; i < 200 && !"扫描成功".equals(title.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("扫描成功", title.getText().toString());
        // Two rows, as in the other tests, since the same four files were written.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.local_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void selectAllAddsRowsNotYetLaidOut() throws Exception {
        // Thirty more files bring the list to 32: these plus the two non-empty .txt files from the
        // setup.
        for (int i = 0; i < 30; i++) {
            write("many/book" + i + ".txt", "text");
        }
        openAndScan();
        assertEquals(32, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() < 32); // only the first rows are bound
        // The count can reach 32 only if select all ticks by adapter data rather than by bound
        // views.
        click(R.id.local_all_linearLayout);
        assertEquals("32", ((TextView) activity.findViewById(R.id.local_count_tv)).getText().toString());
        click(R.id.local_into_bookShelf_linearLayout);
        assertEquals(32, shelfPaths().size());
    }
}
