/*
 * Runs a book search screen that switches among three panels: the hot-books and history panel, a
 * result list, and an empty-result message. A query can come from the keyboard search action, the
 * search text button or a history tag, and each one goes to getSearchBooks. That method posts to
 * the server, parses the reply with Gson and moves the screen to RESULT or EMPTY through
 * setSearchStatus. The history is read from the SearchBookDB table when the activity object is
 * built, kept newest-first in memory and written back to the table in onDestroy. Result rows open
 * BookDetailActivity, or their checkbox adds or removes the book in BookShelfDB and posts a
 * ShelfRefreshEvent.
 */
package com.calrerel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.db.SearchBookDB;
import com.calrerel.event.ShelfRefreshEvent;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.MsgResult;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.ranking.RankingMsgResult;
import com.calrerel.model.ranking.RankingPageModel;
import com.calrerel.ui.adapter.search.SearchCheckBoxListener;
import com.calrerel.ui.adapter.search.SearchResultAdapter;
import com.calrerel.ui.adapter.search.SearchResultListener;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.umeng.analytics.MobclickAgent;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for its own views and, through the two adapter interfaces, receives
 * row clicks and checkbox toggles from SearchResultAdapter.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, SearchResultListener, SearchCheckBoxListener {

    private ImageButton search_back;
    private EditText et_search;
    private ImageView iv_delete;
    private TextView tv_search;
    private LinearLayout search_LinearLayout;
    /**
     * The ten hot labels map in order to searchHotModels indexes 0 to 9, both when getHotBook
     * fills them and when onClick opens a book.
     */
    private TextView tv_hot1, tv_hot2, tv_hot3, tv_hot4, tv_hot5, tv_hot6, tv_hot7, tv_hot8, tv_hot9, tv_hot10;
    private TextView tv_empty;
    private ImageButton imageBtn_delete;
    private TagFlowLayout tagFlowLayout;
    private RecyclerView result_recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Holds only the hot book clicked last; every hot-label case in onClick overwrites it before
     * putting it in the intent.
     */
    private BookModel bookModel;

    private TagAdapter tagAdapter;

    /**
     * The three panel states; searchStatus records which panel is currently visible and starts at
     * SEARCH, matching the hot/history panel shown first.
     */
    private final int SEARCH = 1;
    private final int RESULT = 2;
    private final int EMPTY = 3;
    private int searchStatus = SEARCH;

    /**
     * Replaced by a new list each time getHotBook parses a reply, so an earlier reference to the
     * list does not see later data.
     */
    private List<BookModel> searchHotModels = new ArrayList<>();

    /**
     * The list the result adapter displays; onClickResult and onCheckBox index into it by adapter
     * position, so it must stay the same list the adapter holds, which is why getSearchBooks
     * reassigns it and passes it to setData together.
     */
    private List<BookModel> bookDetailModels = new ArrayList<>();

    /**
     * This initializer runs a DBFlow select on the thread that builds the activity, before
     * onCreate; the delete button and onDestroy query again instead of trusting this snapshot.
     */
    private List<SearchBookDB> searchBook_db = new Select().from(SearchBookDB.class).queryList();

    /**
     * Kept newest first, and the search paths remove an existing copy before inserting at index 0,
     * so a repeated search moves its keyword to the front instead of adding a duplicate.
     */
    private List<String> historyList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initData builds the layout manager, adapter and history that
        // initView attaches, and setListener needs the views that initView finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .init();

        // The permission request is asynchronous, so the rest of onCreate runs at once whether or
        // not the user later grants it.
        if (!XXPermissions.isHasPermission(this, Permission.Group.STORAGE) ||
                !XXPermissions.isHasPermission(this, Permission.READ_PHONE_STATE)) {
            initPermissions();
        }

        initData();

        initView();

        // Hot books are fetched only when MyApplication.isNet is set; otherwise the ten labels
        // keep whatever text the layout gives them.
        if (MyApplication.isNet) {
            getHotBook();
        }

        setListener();
    }

    private void initPermissions() {
        // Requests the storage permission group and closes the screen with a toast when the grant
        // is partial or when the denial reports quick as true; other denials leave the screen
        // open.
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (!isAll) {
                            ToastUtils.showToast(SearchActivity.this, "权限未正常授予，请在手机中设置");
                            finish();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            ToastUtils.showToast(SearchActivity.this, "权限未正常授予，请在手机中设置");
                            finish();
                        }
                    }
                });
    }

    private void initData() {
        // Reloads the shared shelf list in MyApplication before the result adapter is built.
        MyApplication.bookShelf_db = new Select().from(BookShelfDB.class).queryList();
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        searchResultAdapter = new SearchResultAdapter(this, bookDetailModels);
        searchResultAdapter.setResultListener(this);
        searchResultAdapter.setCheckBoxListener(this);

        // Copies the stored names in the order the query returns them; with no rows the history
        // stays empty and the tag layout shows no tags.
        if (searchBook_db.size() > 0) {
            for (SearchBookDB searchBookDB : searchBook_db) {
                historyList.add(searchBookDB.getName());
            }
        }
    }

    private void initView() {
        search_back = findViewById(R.id.search_imageBtn_back);
        et_search = findViewById(R.id.search_et_input);
        iv_delete = findViewById(R.id.search_iv_delete);
        tv_search = findViewById(R.id.search_tv_search);
        search_LinearLayout = findViewById(R.id.search_LinearLayout);
        tv_hot1 = findViewById(R.id.search_hot_tv1);
        tv_hot2 = findViewById(R.id.search_hot_tv2);
        tv_hot3 = findViewById(R.id.search_hot_tv3);
        tv_hot4 = findViewById(R.id.search_hot_tv4);
        tv_hot5 = findViewById(R.id.search_hot_tv5);
        tv_hot6 = findViewById(R.id.search_hot_tv6);
        tv_hot7 = findViewById(R.id.search_hot_tv7);
        tv_hot8 = findViewById(R.id.search_hot_tv8);
        tv_hot9 = findViewById(R.id.search_hot_tv9);
        tv_hot10 = findViewById(R.id.search_hot_tv10);
        tv_empty = findViewById(R.id.search_empty_tv);
        imageBtn_delete = findViewById(R.id.search_history_delete);
        tagFlowLayout = findViewById(R.id.search_flowLayout);
        // Needs tagFlowLayout found just above and historyList already filled by initData.
        setFlowLayout();
        result_recyclerView = findViewById(R.id.search_result_recyclerView);
        result_recyclerView.setLayoutManager(linearLayoutManager);
        result_recyclerView.setAdapter(searchResultAdapter);
    }

    private void setFlowLayout() {
        // The adapter wraps historyList itself, so code that edits the list only has to call
        // notifyDataChanged to redraw the tags.
        tagAdapter = new TagAdapter<String>(historyList) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Inflated against the flow layout for its layout params but not attached, because
                // the flow layout adds the returned view itself.
                TextView tv = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.layout_tv,
                        tagFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };

        tagFlowLayout.setAdapter(tagAdapter);
    }

    private void setListener() {
        search_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_hot1.setOnClickListener(this);
        tv_hot2.setOnClickListener(this);
        tv_hot3.setOnClickListener(this);
        tv_hot4.setOnClickListener(this);
        tv_hot5.setOnClickListener(this);
        tv_hot6.setOnClickListener(this);
        tv_hot7.setOnClickListener(this);
        tv_hot8.setOnClickListener(this);
        tv_hot9.setOnClickListener(this);
        tv_hot10.setOnClickListener(this);

        // Handles the keyboard's search key the same way as the search text button.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String result = et_search.getText().toString();
                        // Example: with history [a, b, c] and query "c", getSearchBooks runs, "c"
                        // is removed from index 2 and reinserted at 0, giving [c, a, b]; with an
                        // empty history the query just becomes its only entry.
                        if (result != null && !result.equals("")) {
                            getSearchBooks(result);
                            if (historyList.size() > 0) {
                                if (historyList.indexOf(result) != -1) {
                                    historyList.remove(historyList.indexOf(result));
                                }
                                historyList.add(0, result);
                                tagAdapter.notifyDataChanged();
                            } else {
                                historyList.add(result);
                                tagAdapter.notifyDataChanged();
                            }
                        }
                        // The keyboard is closed and the action consumed even when the text is
                        // empty; any other editor action returns false, so the default handling
                        // still applies.
                        ToastUtils.closeInput(SearchActivity.this, et_search);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted by this change, so any edit that only
                // removes text has count 0; deleting one character from "abc" hides the clear icon
                // and returns to the search panel even though "ab" remains.
                if (count > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                    setSearchStatus(SEARCH);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A history tag fills the box, puts the cursor at the end and searches for that keyword.
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String keyword = historyList.get(position);
                et_search.setText(keyword);
                et_search.setSelection(keyword.length());
                getSearchBooks(keyword);
                // The keyword was read from the list, so indexOf always finds it; removing the
                // first occurrence and inserting at 0 moves it to the front, e.g. tapping "b" in
                // [a, b, c] gives [b, a, b] only if duplicates existed, otherwise [b, a, c].
                historyList.remove(historyList.indexOf(keyword));
                historyList.add(0, keyword);
                tagAdapter.notifyDataChanged();
                return true;
            }
        });

        imageBtn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears memory and table together; clearing only the table would let onDestroy
                // write the in-memory list back.
                if (historyList.size() > 0) {
                    historyList.clear();
                    tagAdapter.notifyDataChanged();
                }
                // Queries again because the field may still hold the rows loaded when the activity
                // was built.
                searchBook_db = new Select().from(SearchBookDB.class).queryList();
                if (searchBook_db.size() > 0) {
                    SQLite.delete().from(SearchBookDB.class).execute();
                    searchBook_db.clear();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The default branch sits in the middle of the cases, but each case ends in break, so its
        // position changes no result.
        switch (v.getId()) {
            case R.id.search_imageBtn_back:
                finish();
                break;

            case R.id.search_iv_delete:
                if (et_search.getText().toString() != null) {
                    et_search.setText("");
                }
                // Returning to the search panel here also happens through onTextChanged whenever
                // the cleared text was non-empty; calling it directly covers an already empty box.
                setSearchStatus(SEARCH);
                break;

            default:
                break;

            // Same history update as the keyboard path, except that here the keyboard is closed
            // only when the query is non-empty.
            case R.id.search_tv_search:
                String result = et_search.getText().toString();
                if (result != null && !result.equals("")) {
                    getSearchBooks(result);
                    if (historyList.size() > 0) {
                        if (historyList.indexOf(result) != -1) {
                            historyList.remove(historyList.indexOf(result));
                        }
                        historyList.add(0, result);
                        tagAdapter.notifyDataChanged();
                    } else {
                        historyList.add(result);
                        tagAdapter.notifyDataChanged();
                    }
                    ToastUtils.closeInput(SearchActivity.this, et_search);
                }
                break;

            case R.id.search_hot_tv1:
                Intent intent1 = new Intent(SearchActivity.this, BookDetailActivity.class);
                // The book is attached when the labels were filled (ten or more hot books). With
                // fewer the detail screen opens without a "bookModel" extra.
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(0);
                    intent1.putExtra("bookModel", bookModel);
                }
                startActivity(intent1);
                break;

            case R.id.search_hot_tv2:
                Intent intent2 = new Intent(SearchActivity.this, BookDetailActivity.class);
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(1);
                    intent2.putExtra("bookModel", bookModel);
                }
                startActivity(intent2);
                break;

            case R.id.search_hot_tv3:
                Intent intent3 = new Intent(SearchActivity.this, BookDetailActivity.class);
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(2);
                    intent3.putExtra("bookModel", bookModel);
                }
                startActivity(intent3);
                break;

            case R.id.search_hot_tv4:
                Intent intent4 = new Intent(SearchActivity.this, BookDetailActivity.class);
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(3);
                    intent4.putExtra("bookModel", bookModel);
                }
                startActivity(intent4);
                break;

            case R.id.search_hot_tv5:
                Intent intent5 = new Intent(SearchActivity.this, BookDetailActivity.class);
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(4);
                    intent5.putExtra("bookModel", bookModel);
                }
                startActivity(intent5);
                break;

            case R.id.search_hot_tv6:
                Intent intent6 = new Intent(SearchActivity.this, BookDetailActivity.class);
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(5);
                    intent6.putExtra("bookModel", bookModel);
                }
                startActivity(intent6);
                break;

            case R.id.search_hot_tv7:
                Intent intent7 = new Intent(SearchActivity.this, BookDetailActivity.class);
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(6);
                    intent7.putExtra("bookModel", bookModel);
                }
                startActivity(intent7);
                break;

            case R.id.search_hot_tv8:
                Intent intent8 = new Intent(SearchActivity.this, BookDetailActivity.class);
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(7);
                    intent8.putExtra("bookModel", bookModel);
                }
                startActivity(intent8);
                break;

            case R.id.search_hot_tv9:
                Intent intent9 = new Intent(SearchActivity.this, BookDetailActivity.class);
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(8);
                    intent9.putExtra("bookModel", bookModel);
                }
                startActivity(intent9);
                break;

            case R.id.search_hot_tv10:
                Intent intent10 = new Intent(SearchActivity.this, BookDetailActivity.class);
                if (searchHotModels.size() >= 10) {
                    bookModel = searchHotModels.get(9);
                    intent10.putExtra("bookModel", bookModel);
                }
                startActivity(intent10);
                break;
        }
    }

    @Override
    public void onClickResult(View view) {
        // getChildAdapterPosition turns the clicked row view into its adapter position, e.g. the
        // third row gives 2 and opens bookDetailModels.get(2).
        if (bookDetailModels.size() > 0) {
            BookModel book = bookDetailModels.get(result_recyclerView.getChildAdapterPosition(view));
            Intent intent = new Intent(SearchActivity.this, BookDetailActivity.class);
            intent.putExtra("bookModel", book);
            startActivity(intent);
        }
    }

    @Override
    public void onCheckBox(int pos, boolean isChecked) {
        // pos comes from the adapter and indexes bookDetailModels, which is the list handed to the
        // adapter in getSearchBooks.
        BookModel book = bookDetailModels.get(pos);
        // Looks for an existing shelf row with this book id; the result decides whether a toggle
        // inserts, deletes or does nothing.
        BookShelfDB bookShelfDB = SQLite.select().from(BookShelfDB.class)
                .where(BookShelfDB_Table.bookId.eq(book.getBookid())).querySingle();
        if (isChecked) {
            if (bookShelfDB == null) {
                BookShelfDB newBook = new BookShelfDB();

                newBook.setBookId(book.getBookid());

                newBook.setBookName(book.getBookname());
                newBook.setAuthor(book.getAutor());
                newBook.setUrl(book.getImage());
                newBook.setIntroduction(book.getIntroduction());
                // A book id of 0 marks the new shelf row as local.
                if (book.getBookid() == 0) {
                    newBook.setLocal(true);
                }
                newBook.setChapter(book.getChapter());
                newBook.setPageNum(book.getPageNum());
                newBook.setLastTime(book.getLasttime());
                newBook.setLastReadTime(book.getLastReadTime());
                newBook.setLastChapter(book.getLastchapter());
                newBook.setStatus(book.getStatus());
                newBook.setType(book.getType());
                newBook.setSortId(book.getSortid());
                newBook.setLocalUrl(book.getLocalUrl());
                newBook.setLocalSize(book.getLocalSize());
                newBook.setLocalName(book.getLocalName());
                newBook.setRead(book.isRead());
                newBook.save();
            } else {
                // The book is already on the shelf, so nothing is written and no refresh event is
                // posted.
                return;
            }
        } else {
            if (bookShelfDB == null) {
                // Unchecking a book that is not on the shelf is likewise a no-op without an event.
                return;
            } else {
                SQLite.delete(BookShelfDB.class)
                        .where(BookShelfDB_Table.bookId.eq(book.getBookid()))
                        .execute();
            }
        }
        // Reached only after an insert or a delete, so listeners are told to refresh only when the
        // shelf table actually changed.
        EventBus.getDefault().post(new ShelfRefreshEvent(true));
    }

    private void setSearchStatus(int status) {
        // The work is posted to the UI thread so network callbacks can call this; searchStatus
        // changes only when the runnable runs, so a read made before that still sees the old
        // state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each transition hides only the old state's view and shows the new one, so it
                // relies on the views matching searchStatus; e.g. EMPTY to RESULT hides tv_empty
                // and shows the list, leaving the search panel hidden as it was when SEARCH was
                // left. A call with the current state changes nothing.
                if (status == SEARCH) {

                    if (searchStatus == RESULT) {
                        result_recyclerView.setVisibility(View.GONE);
                    }

                    if (searchStatus == EMPTY) {
                        tv_empty.setVisibility(View.GONE);
                    }

                    if (searchStatus != SEARCH) {
                        search_LinearLayout.setVisibility(View.VISIBLE);
                    }

                    searchStatus = SEARCH;
                } else if (status == RESULT) {

                    if (searchStatus == SEARCH) {
                        search_LinearLayout.setVisibility(View.GONE);
                    }

                    if (searchStatus == EMPTY) {
                        tv_empty.setVisibility(View.GONE);
                    }

                    if (searchStatus != RESULT) {
                        result_recyclerView.setVisibility(View.VISIBLE);
                    }
                    searchStatus = RESULT;
                } else {


                    if (searchStatus == RESULT) {
                        result_recyclerView.setVisibility(View.GONE);
                    }

                    if (searchStatus == SEARCH) {
                        search_LinearLayout.setVisibility(View.GONE);
                    }

                    if (searchStatus != EMPTY) {
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                    searchStatus = EMPTY;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rebinds the result rows when returning to a visible result list, so the rows are drawn
        // again from the adapter's current data.
        if (searchStatus == RESULT) {
            searchResultAdapter.notifyDataSetChanged();
        }
        // Night mode sets the status bar background value to 0.6, day mode to 1.0.
        if (MyApplication.isNight) {
            StatusBarUtil.setBackground(this, 0.6f);
        } else {
            StatusBarUtil.setBackground(this, 1.0f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows or hides the loading dialog shared through MyApplication, always on the UI thread so
     * network callbacks can call it.
     */
    private void setLoading(final boolean isPost) {
        try {
            SearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isPost) {
                        // isAdded keeps the dialog from being shown twice or dismissed when it is
                        // not showing.
                        if (!MyApplication.loadingDialog.isAdded()) {
                            MyApplication.loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
                        }
                    } else {
                        if (MyApplication.loadingDialog.isAdded()) {
                            MyApplication.loadingDialog.dismiss();
                        }
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing but show a toast when offline; online, it shows the loading dialog until a
     * reply or failure callback hides it.
     */
    private void getSearchBooks(String key) {
        if (MyApplication.isNet) {
            setLoading(true);
            final Gson json = new Gson();
            try {
                HttpClient http = new HttpClient(new HTTPResponseHandler() {
                    @Override
                    public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                        // If parsing fails, this default object is used, and a blank body parses to
                        // null; the state check below decides how either failure is shown.
                        RankingMsgResult msgObject = new RankingMsgResult();
                        try {
                            msgObject = json.fromJson(result, RankingMsgResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        setLoading(false);

                        // State 200 is treated as success; a null object from a blank body, a
                        // parse failure or any other state shows the empty panel.
                        if (msgObject != null && msgObject.getState() == 200) {
                            RankingPageModel rankingPageModelObject = msgObject.getData();
                            // The inner data is serialized back to JSON and parsed again with a
                            // TypeToken to turn it into a typed List of BookModel.
                            String resString = json.toJson(rankingPageModelObject.getData());
                            bookDetailModels = json.fromJson(resString, new TypeToken<List<BookModel>>() {
                            }.getType());
                            // A null or empty list counts as no results, so the empty message is
                            // shown instead of an empty list view.
                            if (bookDetailModels != null && bookDetailModels.size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setSearchStatus(RESULT);
                                        searchResultAdapter.setData(bookDetailModels);
                                        searchResultAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                // setSearchStatus posts to the UI thread itself, so it needs no
                                // runOnUiThread wrapper here.
                                setSearchStatus(EMPTY);
                            }
                        } else {
                            setSearchStatus(EMPTY);
                        }
                    }

                    @Override
                    public void timeoutException() {
                        setLoading(false);
                    }

                    @Override
                    public void connectError() {
                        setLoading(false);
                    }

                    @Override
                    public void unKnown() {
                        setLoading(false);
                    }
                });
                // The key is sent as the "kenword" parameter to the NOVEL_SEARCH path on the
                // configured server address and port.
                http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_SEARCH, "kenword", key);
            } catch (Exception e) {
                e.printStackTrace();
                setLoading(false);
            }
        } else {
            ToastUtils.showToast(this, "网络丢失了");
        }
    }

    private void getHotBook() {
        final Gson json = new Gson();
        try {
            HttpClient http = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    // Uses the same default-object pattern as the search reply: a parse failure
                    // keeps this object, and a blank body gives null.
                    MsgResult msgObject = new MsgResult();
                    try {
                        msgObject = json.fromJson(result, MsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msgObject != null && msgObject.getState() == 200) {
                        String resString = json.toJson(msgObject.getData());
                        searchHotModels = json.fromJson(resString, new TypeToken<List<BookModel>>() {
                        }.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Labels are filled only when at least ten books arrive; with
                                // fewer they keep their old text, and onClick applies the same
                                // ten-book check before attaching a book.
                                if (searchHotModels.size() >= 10) {
                                    tv_hot1.setText(searchHotModels.get(0).getBookname());

                                    tv_hot2.setText(searchHotModels.get(1).getBookname());
                                    tv_hot3.setText(searchHotModels.get(2).getBookname());
                                    tv_hot4.setText(searchHotModels.get(3).getBookname());
                                    tv_hot5.setText(searchHotModels.get(4).getBookname());
                                    tv_hot6.setText(searchHotModels.get(5).getBookname());
                                    tv_hot7.setText(searchHotModels.get(6).getBookname());
                                    tv_hot8.setText(searchHotModels.get(7).getBookname());
                                    tv_hot9.setText(searchHotModels.get(8).getBookname());
                                    tv_hot10.setText(searchHotModels.get(9).getBookname());
                                }
                            }
                        });
                    }
                }

                // Hot-book failures are ignored: no dialog was shown, so there is nothing to hide
                // and the labels stay unchanged.
                @Override
                public void timeoutException() {

                }

                @Override
                public void connectError() {

                }

                @Override
                public void unKnown() {

                }
            });
            // Posts to the app/ArticleHot path with an empty parameter name and value.
            http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, "app/ArticleHot", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every stored history row and saves each in-memory entry in list order, so the
        // table holds exactly the current history with the newest entry saved first; an empty
        // history leaves the table empty.
        searchBook_db = new Select().from(SearchBookDB.class).queryList();
        if (searchBook_db.size() > 0) {
            SQLite.delete().from(SearchBookDB.class).execute();
        }
        if (historyList.size() > 0) {
            for (String str : historyList) {
                SearchBookDB searchBookDB = new SearchBookDB();
                searchBookDB.setName(str);
                searchBookDB.save();
            }
        }
    }
}
