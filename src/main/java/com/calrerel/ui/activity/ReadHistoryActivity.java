/*
 * Shows the reading history stored in the BookReadDB table as a list, most recently read first.
 * onResume reloads the table into bookModels, sorts it and hands it to ReadHistoryAdapter, so the
 * list is rebuilt each time the screen comes back into view. Tapping an item opens ReadActivity
 * with that BookModel. The clear button, after a confirm dialog, empties the list and deletes
 * every row of the table.
 */
package com.calrerel.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookReadDB;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.adapter.history.ReadHistoryAdapter;
import com.calrerel.utils.StatusBarUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadHistoryActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayoutManager linearLayoutManager;
    private ReadHistoryAdapter readHistoryAdapter;

    private ImageButton imageBtn_back;
    private TextView tv_clear;
    private RecyclerView recyclerView;

    /**
     * One list instance is shared: the adapter receives it in initData, loadReadHistory refills it
     * in place, and the click handler indexes into it by adapter position.
     */
    private List<BookModel> bookModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_history);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true,0.2f).init();
        // initData must run before initView, which attaches the layout manager and adapter created
        // there; setListener needs both the views and the adapter.
        initData();
        initView();
        setListener();
    }

    private void initData(){
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        readHistoryAdapter = new ReadHistoryAdapter(this,bookModels);
    }

    private void initView(){
        imageBtn_back = findViewById(R.id.read_history_imageBtn_back);
        tv_clear = findViewById(R.id.read_history_clear_tv);
        recyclerView = findViewById(R.id.read_history_recyclerView);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(readHistoryAdapter);
    }

    private void setListener(){
        imageBtn_back.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        readHistoryAdapter.setClickListener(new ReadHistoryAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(View view) {
                // The size check ignores clicks while the list is empty.
                if (bookModels.size() > 0) {
                    // The row's adapter position indexes bookModels correctly because the adapter
                    // holds this same list; the chosen BookModel travels to ReadActivity under the
                    // key "bookModel".
                    BookModel bookModel = bookModels.get(recyclerView.getChildAdapterPosition(view));
                    Intent intent = new Intent(ReadHistoryActivity.this,ReadActivity.class);
                    intent.putExtra("bookModel",bookModel);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.read_history_imageBtn_back:
                finish();
                break;
            case R.id.read_history_clear_tv:
                // With no history, the confirm dialog is not shown at all.
                if (bookModels.size() == 0) {
                    return;
                }
                setDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Uses the shared night flag as last stored, without reading the settings again as
        // MainActivity.onResume does.
        if(MyApplication.isNight){
            StatusBarUtil.setBackground(this,0.6f);
        }else {
            StatusBarUtil.setBackground(this,1.0f);
        }
        // Load, then sort, then pass the result to the adapter and refresh it; rows written to the
        // table while this screen was paused appear, in order, on return.
        loadReadHistory();
        sortReadHistory();
        readHistoryAdapter.setData(bookModels);
        readHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setDialog() {
        new AlertDialog.Builder(ReadHistoryActivity.this).setTitle("提示")
                .setMessage("确定要清空阅读记录吗？ 删除之后将无法恢复")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button clears the history; cancel just closes the
                        // dialog.
                        clearModel();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Maps each BookReadDB row to a new BookModel field by field. bookModels is cleared only when
     * the table has rows; with an empty table the list keeps what it held, which is already empty
     * after clearModel.
     */
    private void loadReadHistory() {
        List<BookReadDB> bookReadDBS = SQLite.select().from(BookReadDB.class).queryList();
        if (bookReadDBS.size() > 0) {
            bookModels.clear();
            for (BookReadDB bookReadDB : bookReadDBS) {
                BookModel bookModel = new BookModel();
                bookModel.setBookid(bookReadDB.getBookId());
                bookModel.setAutor(bookReadDB.getAuthor());
                bookModel.setBookname(bookReadDB.getBookName());
                bookModel.setChapter(bookReadDB.getChapter());
                bookModel.setPageNum(bookReadDB.getPageNum());
                bookModel.setRead(bookReadDB.isRead());
                bookModel.setIntroduction(bookReadDB.getIntroduction());
                bookModel.setImage(bookReadDB.getUrl());
                bookModel.setLastchapter(bookReadDB.getLastChapter());
                bookModel.setType(bookReadDB.getType());
                bookModel.setSortid(bookReadDB.getSortId());
                bookModel.setStatus(bookReadDB.getStatus());
                bookModel.setLocal(bookReadDB.isLocal());
                bookModel.setLocalName(bookReadDB.getLocalName());
                bookModel.setLocalUrl(bookReadDB.getLocalUrl());
                bookModel.setLocalSize(bookReadDB.getLocalSize());
                bookModel.setLasttime(bookReadDB.getLastTime());
                bookModel.setLastReadTime(bookReadDB.getLastReadTime());
                bookModel.setLastReadChapter(bookReadDB.getLastReadChapter());
                bookModel.setRead(bookReadDB.isRead());
                bookModels.add(bookModel);
            }
        }
    }

    private void sortReadHistory() {
        // Sorts by lastReadTime in descending order. For example, times 300, 100, 200 become 300,
        // 200, 100. Equal times keep their stored order. Lists of zero or one item are left as they
        // are.
        if (bookModels.size() > 1) {
            Collections.sort(bookModels, new Comparator<BookModel>() {
                @Override
                public int compare(BookModel o1, BookModel o2) {
                    return Long.compare(o2.getLastReadTime(), o1.getLastReadTime());
                }
            });
        }
    }


    /**
     * Empties the shared list and refreshes the adapter first, then deletes every BookReadDB row,
     * since the delete has no where clause.
     */
    private void clearModel(){
        bookModels.clear();
        readHistoryAdapter.setData(bookModels);
        readHistoryAdapter.notifyDataSetChanged();
        SQLite.delete(BookReadDB.class).execute();
    }
}
