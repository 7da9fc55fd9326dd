/*
 * Shows one book category as a paged list with pull-to-refresh and load-more. The category arrives
 * as a parcelable extra. onCreate builds the adapter over bookModels, wires the listeners and
 * starts a refresh, and the refresh listener turns that into one of three request methods chosen
 * by the category's id and name. Each request method posts a page number; on a state-200 reply it
 * stores current_page and last_page in page and sumPage, then merges the books into bookModels on
 * the main thread. page and sumPage are shared by all three methods and decide which page comes
 * next and when loading stops, while isRefresh and isLoadMore track which indicator the layout is
 * running.
 */
package com.calrerel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.ranking.RankingAdapterListener;
import com.calrerel.model.ranking.RankingMsgResult;
import com.calrerel.model.ranking.RankingPageModel;
import com.calrerel.model.sort.SortModel;
import com.calrerel.ui.adapter.ranking.RankingCommonAdapter;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the back button and RankingAdapterListener so the adapter can
 * report row clicks back to this screen.
 */
public class SortDetailActivity extends AppCompatActivity implements View.OnClickListener, RankingAdapterListener {
    private ImageButton imageBtn_back;
    private TextView tv_name;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private RankingCommonAdapter rankingCommonAdapter;
    /**
     * Set to true when the layout calls onRefresh and back to false in onFinishRefresh; setRefresh
     * reads it so that it never starts a refresh that is already running.
     */
    private boolean isRefresh = false;
    /**
     * Set to true in onLoadMore and cleared in onFinishLoadMore; setLoadMore reads it the same way
     * setRefresh reads isRefresh.
     */
    private boolean isLoadMore = false;

    private SortModel sortModel;
    /**
     * The same list instance is handed to the adapter in initData, so books appended here show up
     * once the adapter is notified; a refresh reply may swap in a new list, which is then passed
     * on with setData.
     */
    private List<BookModel> bookModels = new ArrayList<>();
    /**
     * A value of 0 means no page count has come back yet, or a refresh is asking page 1 again.
     */
    private int sumPage = 0;
    /**
     * Page number of the latest reply (its current_page), starting at 1; load-more asks for page +
     * 1, so after page 2 has loaded it requests page 3.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_detail);

        // Makes the layout fit inside the system windows and switches the status bar to dark
        // icons.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true,0.2f).init();
        // Null when the extra is missing; initView and both listener callbacks check for this
        // before using it.
        sortModel = getIntent().getParcelableExtra("sortModel");
        // initData must run before initView, because initView attaches the layout manager and
        // adapter that initData creates.
        initData();
        initView();
        setListener();
        // Called last so the refresh listener is already registered; the automatic refresh it
        // triggers loads page 1.
        refreshLayout.startRefresh();
    }

    private void initData() {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        // The adapter gets the bookModels list itself, not a copy made here, which is what lets
        // the handlers append in place.
        rankingCommonAdapter = new RankingCommonAdapter(this, bookModels);
    }

    private void initView() {
        tv_name = findViewById(R.id.sort_detail_name_tv);
        imageBtn_back = findViewById(R.id.show_sort_imageBtn_back);
        refreshLayout = findViewById(R.id.sort_detail_refreshLayout);
        recyclerView = findViewById(R.id.sort_detail_recyclerView);

        if (sortModel != null) tv_name.setText(sortModel.getName());

        // 設置動畫效果
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(rankingCommonAdapter);
    }

    private void setListener() {
        imageBtn_back.setOnClickListener(this);
        rankingCommonAdapter.setAdapterListener(this);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                isRefresh = true;
                // Without network or a category, the spinner is closed at once so it does not
                // hang; the list keeps whatever it already shows.
                if (!MyApplication.isNet || sortModel == null) {
                    refreshLayout.finishRefreshing();
                    return;
                }
                // A sort id of 0 marks the two fixed lists, which are chosen by name: the
                // popularity label goes to getPopularity and any other name to getNewBook. A
                // non-zero id is sent to getInfo as the type. Resetting sumPage lets page 1 pass
                // the last-page check.
                sumPage = 0;
                if (sortModel.getSortid() == 0) {
                    if (sortModel.getName().equals("热推人气")) getPopularity(1);
                    else getNewBook(1);
                } else getInfo(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                isLoadMore = true;
                if (!MyApplication.isNet || sortModel == null) {
                    refreshLayout.finishLoadmore();
                    return;
                }
                // Uses the same id and name rule as onRefresh, but asks for the page after the
                // last one confirmed by the server. sumPage is not reset here, so the request
                // methods can stop at the last page.
                if (sortModel.getSortid() == 0) {
                    if (sortModel.getName().equals("热推人气")) getPopularity(page + 1);
                    else getNewBook(page + 1);
                } else getInfo(page + 1);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                // Clearing the flag here, rather than when the request ends, ties it to the
                // layout's own indicator state.
                isRefresh = false;
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
                isLoadMore = false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button is the only view registered with this listener, so any other id is
        // ignored.
        if (id == R.id.show_sort_imageBtn_back) {
            finish();
        }
    }

    @Override
    public void onItemClickListener(View view) {
        // Skips the lookup while the list is empty. The row's adapter position indexes bookModels
        // because the adapter shows that same list, either the original or the one passed with
        // setData.
        if (bookModels.size() > 0) {
            BookModel bookModel = bookModels.get(recyclerView.getChildAdapterPosition(view));

            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("bookModel", bookModel);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics session covers only the time
        // the screen is in front.
        MobclickAgent.onResume(this);

        // 更改状态栏
        if (MyApplication.isNight) StatusBarUtil.setBackground(this, 0.6f);
        else StatusBarUtil.setBackground(this, 1.0f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes both indicators when the screen leaves the foreground, so a request that is still
        // running does not leave a spinner behind.
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();

        MobclickAgent.onPause(this);
    }

    /**
     * Network callbacks call this off the main thread, so the work is posted with runOnUiThread.
     * With true it starts a refresh only if none is running; false, or true while a refresh is
     * running, finishes it.
     */
    private void setRefresh(final boolean isRefreshing) {
        if (refreshLayout == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRefreshing && !isRefresh) refreshLayout.startRefresh();
                else refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * Same pattern as setRefresh, applied to the load-more indicator and the isLoadMore flag.
     */
    private void setLoadMore(final boolean isLoadMoreing) {
        if (refreshLayout == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoadMoreing && !isLoadMore) refreshLayout.startLoadMore();
                else refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * The page parameter is only what gets posted; the field of the same name, reached as
     * SortDetailActivity.this.page, is the one written from the reply and read by the last-page
     * check.
     */
    private void getPopularity(int page) {// 熱推人氣
        final Gson json = new Gson();
        try {
            HttpClient http = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    // If parsing throws, this empty default object is kept. Gson returns null for
                    // empty input, which the null check below handles.
                    RankingMsgResult resultInfo = new RankingMsgResult();
                    try {
                        resultInfo = json.fromJson(result, RankingMsgResult.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (resultInfo != null && resultInfo.getState() == 200) {
                        RankingPageModel rankingPageModel = resultInfo.getData();
                        // Both paging fields are written on the callback thread before the UI
                        // update is posted, so the next load-more already sees the new values.
                        SortDetailActivity.this.page = rankingPageModel.getCurrent_page();
                        SortDetailActivity.this.sumPage = rankingPageModel.getLast_page();

                        // The page's data is serialized again and parsed with a TypeToken so it
                        // comes back as a List<BookModel> rather than generic maps. resultLength
                        // is the number of books in this reply.
                        String resultToString = json.toJson(rankingPageModel.getData());
                        final List<BookModel> resultModels = json.fromJson(resultToString, new TypeToken<List<BookModel>>() {
                        }.getType());
                        final int resultLength = resultModels.size();

                        // List changes and indicator calls are posted with runOnUiThread, because
                        // the view and the adapter's list must only be touched from the main thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A page-1 reply while books are already shown is a refresh, so
                                // the list reference is replaced. Anything else, including the
                                // very first load into the empty list, is appended, which keeps
                                // the adapter's instance unchanged.
                                if (SortDetailActivity.this.bookModels != null && SortDetailActivity.this.page == 1 && SortDetailActivity.this.bookModels.size() > 0) {
                                    SortDetailActivity.this.bookModels = resultModels;
                                } else {
                                    for (BookModel bookModel : resultModels) {
                                        SortDetailActivity.this.bookModels.add(bookModel);
                                    }
                                }
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                                rankingCommonAdapter.setData(SortDetailActivity.this.bookModels);
                                // Page 1 redraws everything. Later pages report only the new
                                // range: with 20 books shown and 10 arriving, the size becomes 30
                                // and rows 20 to 29 are inserted.
                                if (SortDetailActivity.this.page == 1)
                                    rankingCommonAdapter.notifyDataSetChanged();
                                else rankingCommonAdapter.notifyItemRangeInserted(SortDetailActivity.this.bookModels.size() - resultLength, resultLength);
                            }
                        });
                    }
                }

                @Override
                public void timeoutException() {
                    // On a timeout the indicators are closed, and the list and paging fields stay
                    // as they were, so the next load-more asks for the same page again.
                    setRefresh(false);
                    setLoadMore(false);
                }

                @Override
                public void connectError() {
                    // A connection error is handled the same way as a timeout.
                    setRefresh(false);
                    setLoadMore(false);
                }

                @Override
                public void unKnown() {
                    // An unknown failure is handled the same way, so every failure path closes
                    // both indicators.
                    setRefresh(false);
                    setLoadMore(false);
                }
            });

            // sumPage stays 0 until the first response, so the first load always posts. After
            // that, nothing is requested once the last loaded page reaches last_page. For example,
            // page 5 of 5 shows the toast and stops both indicators. A pull-to-refresh passes it,
            // as onRefresh resets sumPage.
            if (sumPage != 0 && SortDetailActivity.this.page >= sumPage) {
                setRefresh(false);
                setLoadMore(false);
                ToastUtils.showToast(this, getResources().getString(R.string.last_page));
                return;
            }
            // Posts the requested page as a string with type fixed to "0"; only getInfo sends the
            // category id as type.
            http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_POPULARITY, "kenword", 0, "type", "0", "page", String.valueOf(page));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same flow as getPopularity, including the reply handling and last-page check,
     * but posts to the new-book endpoint. A change to either copy usually needs to be made in
     * both.
     */
    private void getNewBook(final int page) {
        final Gson json = new Gson();
        try {
            HttpClient http = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    RankingMsgResult resultInfo = new RankingMsgResult();
                    try {
                        resultInfo = json.fromJson(result, RankingMsgResult.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (resultInfo != null && resultInfo.getState() == 200) {
                        RankingPageModel rankingPageModel = resultInfo.getData();
                        SortDetailActivity.this.page = rankingPageModel.getCurrent_page();
                        SortDetailActivity.this.sumPage = rankingPageModel.getLast_page();

                        String resultToString = json.toJson(rankingPageModel.getData());
                        final List<BookModel> resultModels = json.fromJson(resultToString, new TypeToken<List<BookModel>>() {
                        }.getType());
                        final int resultLength = resultModels.size();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Uses the same replace-or-append rule as getPopularity: replace
                                // on a page-1 reply when books are already shown, append
                                // otherwise.
                                if (SortDetailActivity.this.bookModels != null && SortDetailActivity.this.page == 1 && SortDetailActivity.this.bookModels.size() > 0) {
                                    SortDetailActivity.this.bookModels = resultModels;
                                } else {
                                    for (BookModel bookModel : resultModels) {
                                        SortDetailActivity.this.bookModels.add(bookModel);
                                    }
                                }
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                                rankingCommonAdapter.setData(SortDetailActivity.this.bookModels);
                                // Same notification rule: a full redraw for page 1, otherwise an
                                // insert of resultLength rows at the old end of the list.
                                if (SortDetailActivity.this.page == 1)
                                    rankingCommonAdapter.notifyDataSetChanged();
                                else rankingCommonAdapter.notifyItemRangeInserted(SortDetailActivity.this.bookModels.size() - resultLength, resultLength);
                            }
                        });
                    }
                }

                @Override
                public void timeoutException() {
                    setRefresh(false);
                    setLoadMore(false);
                }

                @Override
                public void connectError() {
                    setRefresh(false);
                    setLoadMore(false);
                }

                @Override
                public void unKnown() {
                    setRefresh(false);
                    setLoadMore(false);
                }
            });

            // Same last-page guard as in getPopularity; onRefresh resets sumPage to 0 so page 1
            // always passes it.
            if (sumPage != 0 && SortDetailActivity.this.page >= sumPage) {
                setRefresh(false);
                setLoadMore(false);
                ToastUtils.showToast(this, getResources().getString(R.string.last_page));
                return;
            }
            http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_NEWBOOK, "kenword", 0, "type", "0", "page", String.valueOf(page));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists a real category: sortModel's id is posted as type to the search endpoint, and the
     * reply handling matches the other two methods.
     */
    private void getInfo(final int page) {
        if (sortModel == null) return;
        final Gson json = new Gson();
        try {
            HttpClient http = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    RankingMsgResult resultInfo = new RankingMsgResult();
                    try {
                        resultInfo = json.fromJson(result, RankingMsgResult.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (resultInfo != null && resultInfo.getState() == 200) {
                        RankingPageModel rankingPageModel = resultInfo.getData();
                        SortDetailActivity.this.page = rankingPageModel.getCurrent_page();
                        SortDetailActivity.this.sumPage = rankingPageModel.getLast_page();

                        String resultToString = json.toJson(rankingPageModel.getData());
                        final List<BookModel> resultModels = json.fromJson(resultToString, new TypeToken<List<BookModel>>() {
                        }.getType());
                        final int resultLength = resultModels.size();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Uses the same replace-or-append merge, so pulling to refresh a
                                // category replaces its list with a fresh page 1.
                                if (SortDetailActivity.this.bookModels != null && SortDetailActivity.this.page == 1 && SortDetailActivity.this.bookModels.size() > 0) {
                                    SortDetailActivity.this.bookModels = resultModels;
                                } else {
                                    for (BookModel bookModel : resultModels) {
                                        SortDetailActivity.this.bookModels.add(bookModel);
                                    }
                                }
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                                rankingCommonAdapter.setData(SortDetailActivity.this.bookModels);
                                if (SortDetailActivity.this.page == 1)
                                    rankingCommonAdapter.notifyDataSetChanged();
                                else rankingCommonAdapter.notifyItemRangeInserted(SortDetailActivity.this.bookModels.size() - resultLength, resultLength);
                            }
                        });
                    }
                }

                @Override
                public void timeoutException() {
                    setRefresh(false);
                    setLoadMore(false);
                }

                @Override
                public void connectError() {
                    setRefresh(false);
                    setLoadMore(false);
                }

                @Override
                public void unKnown() {
                    setRefresh(false);
                    setLoadMore(false);
                }
            });

            // Stops once the last loaded page reaches last_page. For example, with page 3 of 3
            // loaded, a further load-more shows the last-page toast and closes both indicators.
            if (sumPage != 0 && SortDetailActivity.this.page >= sumPage) {
                setRefresh(false);
                setLoadMore(false);
                ToastUtils.showToast(this, getResources().getString(R.string.last_page));
                return;
            }
            // The sort id is turned into a string by concatenation, so an id of 7 is sent as "7".
            // The page argument is the one the caller asked for.
            http.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_SEARCH, "kenword", 0, "type",
                    sortModel.getSortid() + "", "page", String.valueOf(page));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
