/*
 * Hosts a book's catalogue and its bookmarks as two fragments in one container, and switches
 * between them with two text tabs. onCreate reads the opening type and the book from the intent
 * and takes the shared chapter list before any tab is shown, so that getBookModel,
 * getChapterModels and getType already hold their values once a fragment exists. showTab keeps at
 * most one instance of each fragment and colours the active tab label red.
 */
package com.calrerel.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.fragment.listContent.ListChapterFragment;
import com.calrerel.ui.fragment.listContent.MarkFragment;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录、书签
 * Started with "type" (0 from the book detail screen, 1 from the reader) and "bookModel". The
 * chapter list is the one the starter left in MyApplication.nowChapters.
 */
public class ListContentsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton imageBtn_back;
    private TextView tv_chapter, tv_mark;

    private BookModel bookModel;
    private List<BookChapterModel> chapterModels = new ArrayList<>();
    private int type;   //0 书籍详情打开 1 阅读页打开

    private ListChapterFragment listChapterFragment;
    private MarkFragment markFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_contents);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).init();
        type = getIntent().getIntExtra("type", 0);
        bookModel = getIntent().getParcelableExtra("bookModel");
        // When MyApplication.nowChapters is null, the empty list from the field initializer stays,
        // so getChapterModels never returns null. Otherwise this field refers to the very same
        // list object, so a change made through either reference is seen by both.
        if (MyApplication.nowChapters != null)
            chapterModels = MyApplication.nowChapters;

        imageBtn_back = findViewById(R.id.list_contents_back);
        tv_chapter = findViewById(R.id.list_contents_tab_chapter);
        tv_mark = findViewById(R.id.list_contents_tab_mark);
        imageBtn_back.setOnClickListener(this);
        tv_chapter.setOnClickListener(this);
        tv_mark.setOnClickListener(this);

        // This call must come after the findViewById calls, because showTab sets the colour of
        // both tab labels.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_contents_back:
                finish();
                break;
            case R.id.list_contents_tab_chapter:
                showTab(0);
                break;
            case R.id.list_contents_tab_mark:
                showTab(1);
                break;
        }
    }

    /**
     * 0 shows the catalogue, 1 the bookmarks. Each fragment is created the first time its tab is
     * shown and then only hidden, so the catalogue keeps its order and position.
     */
    private void showTab(int tab) {
        // All existing fragments are hidden first, so only the chosen one is visible after the
        // commit. A fragment that does not exist yet is added to the container rather than created
        // a second time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (listChapterFragment != null)
            transaction.hide(listChapterFragment);
        if (markFragment != null)
            transaction.hide(markFragment);
        Fragment fragment;
        if (tab == 0) {
            if (listChapterFragment == null) {
                listChapterFragment = new ListChapterFragment();
                transaction.add(R.id.list_contents_container, listChapterFragment);
            }
            fragment = listChapterFragment;
        } else {
            if (markFragment == null) {
                markFragment = new MarkFragment();
                transaction.add(R.id.list_contents_container, markFragment);
            }
            fragment = markFragment;
        }
        // commit schedules the transaction to run later on the main thread; it does not apply the
        // change at once.
        transaction.show(fragment).commit();
        // Example: showTab(1) turns tv_mark red and tv_chapter black.
        tv_chapter.setTextColor(getResources().getColor(tab == 0 ? R.color.red : R.color.black));
        tv_mark.setTextColor(getResources().getColor(tab == 1 ? R.color.red : R.color.black));
    }

    /**
     * Returns null when the intent carried no "bookModel" extra.
     */
    public BookModel getBookModel() {
        return bookModel;
    }

    public List<BookChapterModel> getChapterModels() {
        return chapterModels;
    }

    /**
     * Returns 0 when the intent had no "type" extra.
     */
    public int getType() {
        return type;
    }
}
