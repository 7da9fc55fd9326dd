/*
 * Loads every shelf row from the database into book models, shows them either as a three-column
 * grid or as a single-column list, and lets the user select books and delete them. Which layout is
 * used depends on MyApplication.bookShelfModeList. Both adapters are built on the same bookModels
 * list. Their checkbox callbacks keep a running count in sumItem and record chosen books in
 * selectMaps. setCount updates the count label and sets isCheckedBook, which gates deletion. A
 * delete either wipes the shelf table, in select-all mode, or removes the selected rows one by
 * one. It then posts ShelfRefreshEvent and redraws the active adapter.
 */
package com.calrerel.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookMarkDB_Table;
import com.calrerel.db.BookShelfDB;
import com.calrerel.event.ShelfRefreshEvent;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.adapter.bookshelf.BookShelfSetHorizontalAdapter;
import com.calrerel.ui.adapter.bookshelf.BookShelfSetVerticalAdapter;
import com.calrerel.utils.StatusBarUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 书架管理界面
 */
public class BookShelfSetActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_back, tv_all;
    private TextView tv_change_count; // 选中的书籍数量
    private RecyclerView recyclerView;

    private BookShelfSetHorizontalAdapter bookShelfSetHorizontalAdapter; // 书架编辑界面横向布局的adapter
    private BookShelfSetVerticalAdapter bookShelfSetVerticalAdapter; // 书架编辑界面竖向布局的adapter

    private GridLayoutManager gridLayoutManager; // 横向布局
    private LinearLayoutManager linearLayoutManager; // 竖向布局

    /**
     * Filled by getBookShelf and given to both adapters at construction. It is handed to them
     * again through setData after each delete.
     */
    private List<BookModel> bookModels = new ArrayList<>(); // 用来遍历的集合

    private LinearLayout linear_delete; // 删除布局

    /**
     * Written only by setCount (true when the count is above zero) and by the delete paths. The
     * delete click does nothing while it is false.
     */
    private boolean isCheckedBook = false; // 是否被选中
    /**
     * Set by the select-all click and cleared by any uncheck. While it is true, checking a row
     * does not increase sumItem, because select-all has already set the count to the list size.
     */
    private boolean isAll = false; // 是否全选
    /**
     * Running count of checked rows, shown through setCount. It is reset to 0 whenever setCount
     * receives zero or less.
     */
    private int sumItem = 0; // 删除的数量

    /**
     * Used as a set of chosen books, so the value is always true. deleteSelectedBooks walks its
     * keys, and the select-all delete simply clears it.
     */
    private Map<BookModel, Boolean> selectMaps = new HashMap<>(); // 记录被选中的书籍

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_shelf_set);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).init();
        // initData must run first, because initView attaches the adapters and layout managers it
        // creates and setListener registers callbacks on those adapters.
        initData();
        initView();
        setListener();
    }

    private void initData() {
        // 获取布局内容
        try {
            // A failure here is printed and swallowed, so the screen still opens with whatever
            // bookModels holds at that point.
            getBookShelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bookShelfSetHorizontalAdapter = new BookShelfSetHorizontalAdapter(this, bookModels);
        bookShelfSetVerticalAdapter = new BookShelfSetVerticalAdapter(this, bookModels);
        // Three columns that scroll vertically. This grid is the layout used when
        // bookShelfModeList is false.
        gridLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false); // 设置横向
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false); // 设置竖向
    }

    private void initView() {
        tv_back = findViewById(R.id.bookshelf_set_back);
        tv_all = findViewById(R.id.bookshelf_set_all);
        tv_change_count = findViewById(R.id.bookshelf_set_count);
        // The label starts at "0" because sumItem is still 0 here.
        tv_change_count.setText(sumItem + "");
        linear_delete = findViewById(R.id.bookshelf_set_delete);
        recyclerView = findViewById(R.id.bookshelf_set_recyclerView);
        // The same test on bookShelfModeList is repeated in onClick and deleteSelectedBooks to
        // pick which adapter to update.
        if (!MyApplication.bookShelfModeList) {// 加载横向
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(bookShelfSetHorizontalAdapter);
        } else {// 加载竖向
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(bookShelfSetVerticalAdapter);
        }
    }

    private void setListener() {
        tv_back.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        linear_delete.setOnClickListener(this);

        // Listeners go on both adapters, although only the one attached in initView produces
        // callbacks.
        bookShelfSetHorizontalAdapter.setOnCheckBoxListener(new BookShelfSetHorizontalAdapter.OnCheckBoxListener() {
            @Override
            public void onCheckListener(int position, boolean isChecked) {
                // Example: with 5 books, select-all sets sumItem to 5. Unchecking one clears isAll
                // and drops the count to 4. Checking it again adds one, since isAll is now false,
                // and the count returns to 5.
                if (isChecked) { // 勾选的时候
                    if (!isAll) {
                        sumItem++;
                    }
                    setCount(sumItem);
                    // The book at the row's position in bookModels is recorded as chosen.
                    if (!selectMaps.containsKey(bookModels.get(position))) {
                        selectMaps.put(bookModels.get(position), true);
                    }
                } else { // 取消勾选的时候
                    // Any uncheck ends select-all mode, so later checks are counted one by one
                    // again.
                    isAll = false;
                    sumItem--;
                    setCount(sumItem);
                    if (selectMaps.containsKey(bookModels.get(position))) {
                        selectMaps.remove(bookModels.get(position));
                    }
                }
            }

            @Override
            public void onAll(int position) {
                if (!selectMaps.containsKey(bookModels.get(position))) {
                    selectMaps.put(bookModels.get(position), true);
                }
            }
        });

        // Same counting and selection rules as the grid listener, applied to the list adapter.
        bookShelfSetVerticalAdapter.setOnCheckBoxListener(new BookShelfSetVerticalAdapter.OnCheckBoxListener() {
            @Override
            public void onCheckListener(int position, boolean isChecked) {
                if (isChecked) {
                    if (!isAll) {
                        sumItem++;
                    }
                    setCount(sumItem);
                    if (!selectMaps.containsKey(bookModels.get(position))) {
                        selectMaps.put(bookModels.get(position), true);
                    }
                } else {
                    isAll = false;
                    sumItem--;
                    setCount(sumItem);
                    if (selectMaps.containsKey(bookModels.get(position))) {
                        selectMaps.remove(bookModels.get(position));
                    }
                }
            }

            @Override
            public void onAll(int position) {
                if (!selectMaps.containsKey(bookModels.get(position))) {
                    selectMaps.put(bookModels.get(position), true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bookshelf_set_all:// 全选
                // A second tap while select-all is active changes nothing; rows are deselected
                // only by unchecking them.
                if (isAll) {
                    return;
                }
                isAll = true;
                // Cleared so that, after setAll, the map holds only books reported through the
                // onAll callbacks.
                selectMaps.clear(); // 清除掉原先存在的多选框的数据
                // 判断哪一种类型的adapter
                if (!MyApplication.bookShelfModeList) {
                    bookShelfSetHorizontalAdapter.setAll(true);
                    bookShelfSetHorizontalAdapter.notifyDataSetChanged();
                } else {
                    bookShelfSetVerticalAdapter.setAll(true);
                    bookShelfSetVerticalAdapter.notifyDataSetChanged();
                }
                // Example: with 7 books the label shows 7. onClick runs on the UI thread, so
                // setCount's runnable runs at once and isCheckedBook is already true when this
                // returns.
                sumItem = bookModels.size(); // 选中的数量重置到bookModels的长度
                setCount(sumItem);
                break;
            case R.id.bookshelf_set_back:// 返回
                finish();
                break;
            case R.id.bookshelf_set_delete:// 删除
                if (!isCheckedBook) { // 如果没有选中的书
                    return;
                }
                // In select-all mode every BookShelfDB row is deleted with no where clause, and
                // the in-memory list is emptied to match.
                if (isAll) { // 如果是全选时，直接删除书架
                    selectMaps.clear(); // 删除选中书籍的map集合
                    bookModels.clear(); // 删除原bookModels的所有数据
                    SQLite.delete(BookShelfDB.class).execute(); // 删除开始存在的书
                    EventBus.getDefault().post(new ShelfRefreshEvent(true)); // 通知书架刷新
                    isCheckedBook = false;
                    // Besides showing 0, this resets sumItem and isCheckedBook.
                    setCount(0);
                    // 刷新列表
                    if (!MyApplication.bookShelfModeList) {
                        // Select-all mode is turned off on the adapter before it is given the
                        // now-empty list and redrawn.
                        bookShelfSetHorizontalAdapter.setAll(false);
                        bookShelfSetHorizontalAdapter.setData(bookModels);
                        bookShelfSetHorizontalAdapter.notifyDataSetChanged();
                    } else {
                        bookShelfSetVerticalAdapter.setAll(false);
                        bookShelfSetVerticalAdapter.setData(bookModels);
                        bookShelfSetVerticalAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // A partial selection removes only the books recorded in selectMaps.
                deleteSelectedBooks();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call in onPause.
        MobclickAgent.onResume(this);
        // 夜间模式下调暗界面
        if (MyApplication.isNight) {
            StatusBarUtil.setBackground(this, 0.6f);
        } else {
            StatusBarUtil.setBackground(this, 1f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 删除书架
     */
    private void deleteSelectedBooks() {
        // bookModels can be changed during this loop because the loop iterates over selectMaps, a
        // different collection.
        for (Map.Entry<BookModel, Boolean> entry : selectMaps.entrySet()) {
            BookModel bookModel = entry.getKey();
            // 空的键直接移除
            if (bookModel == null) {
                bookModels.remove(bookModel); // 移除这个模型
                continue;
            }
            if (bookModel.isLocal()) {// 本地
                // A local book's shelf row is matched by its localUrl. An online book's row is
                // matched by its bookId, and each book runs its own delete statement.
                SQLite.delete(BookShelfDB.class).where(BookMarkDB_Table.localUrl.eq(bookModel.getLocalUrl())).execute();
            } else {// 非本地
                SQLite.delete(BookShelfDB.class).where(BookMarkDB_Table.bookId.eq(bookModel.getBookid())).execute();
            }
            bookModels.remove(bookModel);
        }
        // Posted once, after all rows are gone.
        EventBus.getDefault().post(new ShelfRefreshEvent(true)); // 通知书架刷新
        selectMaps.clear();
        isCheckedBook = false;
        // Also clears sumItem and isCheckedBook through setCount's zero branch.
        setCount(0);
        // 刷新列表
        if (!MyApplication.bookShelfModeList) {
            bookShelfSetHorizontalAdapter.setAll(false);
            bookShelfSetHorizontalAdapter.setData(bookModels);
            bookShelfSetHorizontalAdapter.notifyDataSetChanged();
        } else {
            bookShelfSetVerticalAdapter.setAll(false);
            bookShelfSetVerticalAdapter.setData(bookModels);
            bookShelfSetVerticalAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 获取书架数据
     */
    private void getBookShelf() throws Exception {
        // The query result is also stored in MyApplication.bookShelf_db.
        MyApplication.bookShelf_db = new Select().from(BookShelfDB.class).queryList();// 获取书架数据
        // 这里将结果转换成内存中的结构模型
        bookModels.clear();
        // An empty table leaves bookModels empty.
        if (MyApplication.bookShelf_db.size() > 0) {
            for (BookShelfDB bookShelfDB : MyApplication.bookShelf_db) {
                BookModel bookModel = new BookModel();
                bookModel.setBookid(bookShelfDB.getBookId());
                bookModel.setAutor(bookShelfDB.getAuthor());
                bookModel.setBookname(bookShelfDB.getBookName());
                bookModel.setChapter(bookShelfDB.getChapter());
                bookModel.setPageNum(bookShelfDB.getPageNum());
                bookModel.setRead(bookShelfDB.isRead());
                bookModel.setIntroduction(bookShelfDB.getIntroduction());
                bookModel.setImage(bookShelfDB.getUrl());
                bookModel.setLastchapter(bookShelfDB.getLastChapter());
                bookModel.setType(bookShelfDB.getType());
                bookModel.setSortid(bookShelfDB.getSortId());
                bookModel.setStatus(bookShelfDB.getStatus());
                bookModel.setLocal(bookShelfDB.isLocal());
                bookModel.setLocalName(bookShelfDB.getLocalName());
                bookModel.setLocalUrl(bookShelfDB.getLocalUrl());
                bookModel.setLocalSize(bookShelfDB.getLocalSize());
                bookModel.setLasttime(bookShelfDB.getLastTime());
                bookModel.setLastReadTime(bookShelfDB.getLastReadTime());
                bookModel.setLastReadChapter(bookShelfDB.getLastReadChapter());
                bookModel.setRead(bookShelfDB.isRead());
                // Every model built here comes from the shelf table, so it is marked as in the
                // shelf.
                bookModel.setInShelf(true);
                bookModel.setUpdate(bookShelfDB.isUpdate());
                bookModel.setCache(bookShelfDB.isCache);
                bookModels.add(bookModel);
            }
        }
    }

    /**
     * runOnUiThread runs the body immediately when called on the UI thread and otherwise queues
     * it. For any count of zero or less, sumItem is set back to 0.
     */
    private void setCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count <= 0) {
                    sumItem = 0;
                    isCheckedBook = false;
                    tv_change_count.setText(count + "");
                } else {
                    // Enables the delete click.
                    isCheckedBook = true;
                    tv_change_count.setText(count + "");
                }
            }
        });
    }


}
