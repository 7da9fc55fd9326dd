/*
 * Shows, opens and deletes the bookmarks of one book. onCreate reads the book model and a mode
 * flag from the host activity and builds the adapter over the bookMarkModels list. Each onResume
 * empties that list, refills it from the BookMarkDB table by local path or book id, and switches
 * between the list and the empty text. A tap either starts ReadActivity at the bookmark or posts
 * its position and page as an event, then finishes the host. A long press asks to delete the
 * bookmark from both the list and the table.
 */
package com.calrerel.ui.fragment.listContent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.db.BookMarkDB;
import com.calrerel.db.BookMarkDB_Table;
import com.calrerel.event.ListContentEvent;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookMarkModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.ListContentsActivity;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.adapter.listContent.MarkAdapter;
import com.calrerel.utils.ToastUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the bookmarks of the book held by the host ListContentsActivity. The host must be that
 * activity, or the casts in onCreate throw.
 */
public class MarkFragment extends Fragment {
    private TextView tv_empty;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to markAdapter; getModel clears and refills it in place and the delete
     * dialog removes from it, so its indices must match adapter positions for the click lookups.
     */
    private List<BookMarkModel> bookMarkModels;
    private BookModel bookModel;
    private BookChapterModel bookChapterModel;         //书签用户点击书签跳过需要一个空bookChapterModel对象加入
    private MarkAdapter markAdapter;
    private int type;                               //主要防止用于用户当前在阅读页面点击书签书签跳到当前阅读页面
    private LinearLayoutManager linearLayoutManager;

    public MarkFragment() {
        // Created in the constructor so the list exists before onCreate hands it to the adapter.
        bookMarkModels = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookChapterModel = new BookChapterModel();
        // Read once per fragment instance; it may be null, which getModel reports with a toast and
        // an empty list.
        bookModel = ((ListContentsActivity) getActivity()).getBookModel();

        if (bookModel != null) {
            // The chapter id is copied once, from the chapter the book holds at this point; a
            // later type-0 tap changes bookModel's chapter but not this value.
            bookChapterModel.setChapterid(bookModel.getChapter());
        }

        type = ((ListContentsActivity) getActivity()).getType();

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The adapter is built here, before any view exists, and gets its rows later in onResume.
        markAdapter = new MarkAdapter(getActivity(), bookMarkModels);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mark, container, false);

        tv_empty = view.findViewById(R.id.mark_empty);

        recyclerView = view.findViewById(R.id.mark_recyclerView);

        // linearLayoutManager and markAdapter come from onCreate, so they already exist when the
        // view is built.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(markAdapter);

        // The listener is attached once recyclerView is assigned, since both click callbacks read
        // it to find the tapped position.
        setListener();

        return view;
    }

    private void setListener() {
        markAdapter.setClickListener(new MarkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // getChildAdapterPosition maps the tapped row back to its index in bookMarkModels;
                // for a row no longer bound to the adapter it returns -1 and get throws.
                BookMarkModel bookMarkModel = bookMarkModels.get(recyclerView.getChildAdapterPosition(v));
                // With type 0 this opens ReadActivity with the book set to the bookmark's chapter
                // and page, and a placeholder chapter model. Any other type posts the bookmark's
                // position and page number as a ListContentEvent instead. Both paths then close
                // the list screen.
                if (type == 0) {
                    // The bookmark's position is stored as the book's chapter, so the bookModel
                    // put into the intent points at the bookmark's chapter and page.
                    bookModel.setChapter(bookMarkModel.getPosition());
                    bookModel.setPageNum(bookMarkModel.getPageNum());
                    Intent intent = new Intent(getActivity(), ReadActivity.class);
                    intent.putExtra("bookChapterModel", bookChapterModel);
                    intent.putExtra("bookModel", bookModel);

                    getActivity().startActivity(intent);
                    // finish is guarded so a failure only logs and does not crash the click.
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    EventBus.getDefault().post(new ListContentEvent(bookMarkModel.getPosition(), bookMarkModel.getPageNum()));
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onItemLongClick(View v) {
                // Same position lookup as the tap; the dialog receives the model object itself,
                // not its index.
                BookMarkModel bookMarkModel = bookMarkModels.get(recyclerView.getChildAdapterPosition(v));
                showDeleteDialog(bookMarkModel);
            }
        });
    }

    private void showDeleteDialog(BookMarkModel bookMarkModel) {
        // Not cancelable, so the dialog closes only through its two buttons.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("是否删除本条书签")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // indexOf and remove both match through BookMarkModel's equals; if the
                        // model is no longer in the list the removal is skipped and the table
                        // delete below still runs.
                        if (bookMarkModels.indexOf(bookMarkModel) != -1) {
                            bookMarkModels.remove(bookMarkModel);
                        }

                        // The adapter is given the shortened list and redrawn in full before the
                        // table delete.
                        markAdapter.setData(bookMarkModels);
                        markAdapter.notifyDataSetChanged();

                        // The delete uses the same key the rows were loaded by: bookId for online
                        // books, localUrl for local ones, together with position, page and chapter
                        // name. Every row matching all four is removed, duplicates included. bookModel
                        // is non-null here because getModel leaves the list empty, with nothing to
                        // long-press, when it is null.
                        if (!bookModel.isLocal()) {
                            SQLite.delete(BookMarkDB.class)
                                    .where(BookMarkDB_Table.position.eq(bookMarkModel.getPosition()),
                                            BookMarkDB_Table.pageNum.eq(bookMarkModel.getPageNum()),
                                            BookMarkDB_Table.chapterName.eq(bookMarkModel.getChapterName()),
                                            BookMarkDB_Table.bookId.eq(bookMarkModel.getBookId()))
                                    .execute();
                        } else {
                            SQLite.delete(BookMarkDB.class)
                                    .where(BookMarkDB_Table.position.eq(bookMarkModel.getPosition()),
                                            BookMarkDB_Table.pageNum.eq(bookMarkModel.getPageNum()),
                                            BookMarkDB_Table.chapterName.eq(bookMarkModel.getChapterName()),
                                            BookMarkDB_Table.localUrl.eq(bookMarkModel.getLocalUrl()))
                                    .execute();
                        }

                        try {
                            // After the last bookmark is gone the list is hidden and the empty
                            // text shown; nothing here shows the list again, which is left to the
                            // next onResume.
                            if(bookMarkModels.size() == 0){
                                recyclerView.setVisibility(View.GONE);
                                tv_empty.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());

        // Reloads on each resume so bookmarks added or deleted elsewhere appear when returning
        // here, and must run before the size check below reads the list.
        getModel();

        // Each resume sets both visibilities, so a list hidden by the delete dialog becomes
        // visible again once bookmarks exist.
        if (bookMarkModels.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            markAdapter.setData(bookMarkModels);
            markAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page span opened by onPageStart in onResume, keyed by the same simple class
        // name.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    private void getModel() {
        // Cleared first so a reload never appends to earlier results, and so a null book or an
        // empty query both leave an empty list.
        bookMarkModels.clear();

        List<BookMarkDB> bookMarkDBS;

        if (bookModel == null) {
            ToastUtils.showToast(getActivity(), "数据错误");
            return;
        } else {
            // Local books are matched by localUrl, others by book id; the delete dialog uses the
            // same split.
            if (bookModel.isLocal()) {
                bookMarkDBS = new Select().from(BookMarkDB.class)
                        .where(BookMarkDB_Table.localUrl.eq(bookModel.getLocalUrl()))
                        .queryList();
            } else {
                bookMarkDBS = new Select().from(BookMarkDB.class)
                        .where(BookMarkDB_Table.bookId.eq(bookModel.getBookid()))
                        .queryList();
            }

            if(bookMarkDBS == null || bookMarkDBS.size() == 0){ return; }
            // Each row becomes a new BookMarkModel with seven of its fields copied, in query
            // order; duplicate rows give duplicate entries.
            for(BookMarkDB bookMarkDB : bookMarkDBS){
                BookMarkModel bookMarkModel = new BookMarkModel();
                bookMarkModel.setBookId(bookMarkDB.getBookId());
                bookMarkModel.setChapterName(bookMarkDB.getChapterName());
                bookMarkModel.setLastString(bookMarkDB.getLastString());
                bookMarkModel.setPageNum(bookMarkDB.getPageNum());
                bookMarkModel.setPosition(bookMarkDB.getPosition());
                bookMarkModel.setLocalUrl(bookMarkDB.getLocalUrl());
                bookMarkModel.setName(bookMarkDB.getName());

                bookMarkModels.add(bookMarkModel);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
