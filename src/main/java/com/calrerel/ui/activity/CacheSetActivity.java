/*
 * Lists the shelf books that are local or have cached content and, in edit mode, lets the user
 * select some or all of them and delete that content. initData reads the shelf table into
 * bookLocalModels, which backs the single vertical adapter. onCreate then finds the views,
 * attaches the adapter and registers listeners, in that order. onClick keeps isSet, isAll,
 * selectMaps and the delete label in step with the adapter's setSet and setAll flags. deleteCache
 * removes local books' shelf rows and clears cached books' flags and chapter files. It then
 * updates the list and posts ShelfRefreshEvent.
 */
package com.calrerel.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.event.ShelfRefreshEvent;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.adapter.cache.CacheSetAdapter;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 缓存管理
 */
public class CacheSetActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton imageBtn_back;
    private TextView tv_set, tv_all, tv_delete;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager; // 竖向布局
    private CacheSetAdapter cacheSetAdapter;
    private LinearLayout linear_bottom;

    private List<BookModel> bookModels = new ArrayList<>();
    /**
     * Holds only rows that are local or cached. It is also passed to the adapter at construction
     * and again through setData after a delete.
     */
    public List<BookModel> bookLocalModels = new ArrayList<>(); // 用于布局显示的数组

    /**
     * True while edit mode is on. The bottom bar is visible only in that state.
     */
    private boolean isSet = false; // 是否编辑
    private boolean isAll = false; // 是否全选
    /**
     * Running count of checked rows. setCount resets it to 0 on zero or less.
     */
    private int sumItem = 0; // 删除的数量
    /**
     * The delete click does nothing while this map is empty.
     */
    private Map<BookModel, Boolean> selectMaps = new HashMap<>(); // 记录被选中的书籍

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_set);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).init();
        initData();
        initView();
        setView();
        setListener();
    }

    private void initData() {
        // bookLocalModels is not cleared first; it is filled once, from onCreate.
        MyApplication.bookShelf_db = new Select().from(BookShelfDB.class).queryList();// 获取书架数据
        // 这里将结果转换成内存中的结构模型
        if (MyApplication.bookShelf_db.size() > 0) {
            for (BookShelfDB bookShelfDB : MyApplication.bookShelf_db) {
                // 只列出本地或已缓存的内容
                if (bookShelfDB.isLocal() || bookShelfDB.isCache) {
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
                    // Every listed model comes from the shelf table, so it is marked as in the
                    // shelf.
                    bookModel.setInShelf(true);
                    bookModel.setUpdate(bookShelfDB.isUpdate());
                    bookModel.setCache(bookShelfDB.isCache);
                    bookLocalModels.add(bookModel);
                }
            }
        }
        // Created here but attached in setView, so initData must run before setView.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false); // 设置竖向
        cacheSetAdapter = new CacheSetAdapter(this, bookLocalModels);
    }

    private void initView() {
        imageBtn_back = findViewById(R.id.cache_set_imageBtn_back);
        tv_set = findViewById(R.id.cache_set_tv);
        tv_all = findViewById(R.id.cache_set_all);
        tv_delete = findViewById(R.id.cache_set_delete);
        recyclerView = findViewById(R.id.cache_set_recyclerView);
        linear_bottom = findViewById(R.id.cache_set_bottom);
    }

    private void setView() {
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(cacheSetAdapter);
    }

    private void setListener() {
        imageBtn_back.setOnClickListener(this);
        tv_set.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        cacheSetAdapter.setOnCheckBoxListener(new CacheSetAdapter.OnCheckBoxListener() {
            @Override
            public void onCheckListener(int position, boolean isChecked) {
                // Example: with 4 books, select-all gives 4. Unchecking one clears isAll and gives
                // 3. Checking it again counts normally and gives 4.
                if (isChecked) { // 勾选的时候
                    if (!isAll) {
                        sumItem++;
                    }
                    setCount(sumItem);
                    if (!selectMaps.containsKey(bookLocalModels.get(position))) {
                        selectMaps.put(bookLocalModels.get(position), true);
                    }
                } else { // 取消勾选的时候
                    // Any uncheck leaves select-all mode, so later checks are counted one by one.
                    isAll = false;
                    sumItem--;
                    setCount(sumItem);
                    if (selectMaps.containsKey(bookLocalModels.get(position))) {
                        selectMaps.remove(bookLocalModels.get(position));
                    }
                }

            }

            @Override
            public void onAll(int position) {
                // The adapter calls this for each row it binds in select-all mode. onClick has
                // already recorded every book; delete acts only on books in selectMaps.
                if (!selectMaps.containsKey(bookLocalModels.get(position))) {
                    selectMaps.put(bookLocalModels.get(position), true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cache_set_all: // 全选
                // A second tap cancels select-all: the label returns to "全选", the selection is
                // emptied, the count shows 0 and the adapter's select-all flag is cleared.
                if (isAll) { // 取消全选
                    tv_all.setText("全选");
                    isAll = false;
                    selectMaps.clear();
                    setCount(0);
                    cacheSetAdapter.setAll(false);
                    cacheSetAdapter.notifyDataSetChanged();
                    return;
                }
                // With nothing listed, select-all does nothing.
                if (bookLocalModels == null || bookLocalModels.size() <= 0) {
                    return;
                }
                tv_all.setText("取消");
                isAll = true;
                selectMaps.clear(); // 清除掉原先存在的多选框的数据
                // Every listed book is recorded, not only the rows the adapter binds.
                for (BookModel bookModel : bookLocalModels) selectMaps.put(bookModel, true);
                // Example: 3 listed books show "删除（3）".
                sumItem = bookLocalModels.size(); // 选中的数量重置到bookModels的长度
                setCount(sumItem);
                cacheSetAdapter.setAll(true);
                cacheSetAdapter.notifyDataSetChanged();
                break;
            case R.id.cache_set_delete: // 删除
                // Deletion is gated on the selection map itself rather than on sumItem.
                if (selectMaps.size() == 0) {
                    return;
                }
                deleteCache();
                break;
            case R.id.cache_set_imageBtn_back: // 返回
                finish();
                break;
            case R.id.cache_set_tv: // 编辑
                // With no books listed, edit mode cannot be entered.
                if (bookLocalModels.size() == 0) { // 数据为零的时候不可编辑
                    isSet = false;
                    return;
                }
                // Entering edit mode shows the bottom bar, resets the select-all label and
                // switches the adapter into edit mode before redrawing.
                if (!isSet) { // 不属于编辑状态时
                    isSet = true;
                    tv_set.setText("完成");
                    linear_bottom.setVisibility(View.VISIBLE);
                    tv_all.setText("全选");
                    cacheSetAdapter.setSet(true);
                    cacheSetAdapter.notifyDataSetChanged();
                } else { // 编辑状态时
                    // Leaving edit mode drops any selection and select-all, and resets the delete
                    // label to 0.
                    isSet = false;
                    isAll = false;
                    tv_set.setText("编辑");
                    selectMaps.clear();
                    setCount(0);
                    linear_bottom.setVisibility(View.GONE);
                    cacheSetAdapter.setSet(false);
                    cacheSetAdapter.setAll(false);
                    cacheSetAdapter.notifyDataSetChanged();
                }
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
     * Both branches show the same "删除（n）" text; only a count of zero or less also resets sumItem
     * to 0.
     */
    private void setCount(int count) {
        if (count <= 0) {
            sumItem = 0;
            tv_delete.setText("删除（" + count + "）");
        } else {
            tv_delete.setText("删除（" + count + "）");
        }
    }

    // 删除所选的缓存数据
    private void deleteCache() {
        try {
            // 删除前重新读取书架数据
            MyApplication.bookShelf_db = new Select().from(BookShelfDB.class).queryList();
            if (MyApplication.bookShelf_db.size() == 0) {
                return;
            }
            for (Map.Entry<BookModel, Boolean> entry : selectMaps.entrySet()) {
                BookModel bookModel = entry.getKey();
                // A local book's shelf row is deleted, matched by its localUrl.
                if (bookModel.isLocal()) {// 删除本地的内容
                    SQLite.delete(BookShelfDB.class).where(BookShelfDB_Table.localUrl.eq(bookModel.getLocalUrl())).execute();
                }
                // A cached book keeps its shelf row: its isCache flag is set to false by bookId and
                // its chapter files are deleted. A book that is both local and cached gets both changes.
                if (bookModel.isCache()) {// 只做书籍缓存的更新
                    SQLite.update(BookShelfDB.class).set(BookShelfDB_Table.isCache.eq(false)).where(BookShelfDB_Table.bookId
                            .eq(bookModel.getBookid())).execute();
                    // The chapter files sit in a folder named by bookId under Msgs.bookPath.
                    // listFiles returns null when that folder does not exist, and then nothing is
                    // deleted. Only the folder's direct entries are deleted, and each delete
                    // result is ignored.
                    File[] files = new File(Msgs.bookPath + "/" + bookModel.getBookid()).listFiles();
                    if (files != null)
                        for (File file : files)
                            file.delete();
                }
                // The book is removed from the displayed list whether it was local, cached or
                // both.
                bookLocalModels.remove(bookModel);
            }
            // 重置一些数据
            setCount(0);
            selectMaps.clear();
            // Once nothing is left, edit mode ends: the header and select-all labels go back to
            // their starting text and the bottom bar hides.
            if (bookLocalModels.size() == 0) {
                isSet = false;
                linear_bottom.setVisibility(View.GONE);
                tv_set.setText("编辑");
                cacheSetAdapter.setSet(false);
                tv_all.setText("全选");
                isAll = false;
            }
            // The adapter leaves select-all mode after every delete and is redrawn with the
            // shortened list.
            cacheSetAdapter.setAll(false);
            cacheSetAdapter.setData(bookLocalModels);
            cacheSetAdapter.notifyDataSetChanged();
            // Posted after the database changes so the shelf can reload from them.
            EventBus.getDefault().post(new ShelfRefreshEvent(true)); // 缓存应该和书架同步
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "发生错误");
            setCount(0);
            selectMaps.clear();
            // On this path, an empty list resets only the header label and the adapter's edit
            // mode.
            if (bookLocalModels.size() == 0) {
                tv_set.setText("编辑");
                cacheSetAdapter.setSet(false);
            }
            cacheSetAdapter.setData(bookLocalModels);
            cacheSetAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new ShelfRefreshEvent(true));
        }
    }

}
