/*
 * Shows a vertical list of ranked books that pull-to-refresh reloads from page 1 and load-more
 * extends one page at a time. onCreateView wires the adapter and refresh listener, then starts a
 * refresh so the first fetch runs through onRefresh and getSort(1). getSort posts the page number.
 * On a 200 state it records the server's current and last page, then on the UI thread it replaces
 * or appends the list and notifies the adapter. Failure callbacks and other states only finish the
 * refresh and load-more indicators. Tapping a row opens BookDetailActivity with that row's
 * BookModel.
 */
package com.calrerel.ui.fragment.sort;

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

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.ranking.RankingAdapterListener;
import com.calrerel.model.ranking.RankingMsgResult;
import com.calrerel.model.ranking.RankingPageModel;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.adapter.ranking.RankingCommonAdapter;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RankingAdapterListener so the adapter reports row taps back to onItemClickListener;
 * the listener is registered in setView.
 */
public class CommonChannelFragment extends Fragment implements RankingAdapterListener {
    /**
     * Holds the rows that the adapter draws and that the tap handler indexes. getSort replaces it
     * for page 1 and appends to it for other pages, in both cases on the UI thread.
     */
    private List<BookModel> list = new ArrayList<>();

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;
    private RankingCommonAdapter rankingCommonAdapter;

    /**
     * Set from the server's current_page on each 200 response, so a failed request leaves it where
     * it was and the next load-more asks for the same page again.
     */
    private int page = 1;// 当前页
    /**
     * Holds last_page from the server. The value 0 means not yet known, which turns off the
     * last-page check in getSort.
     */
    private int sumPage = 0;//总的页数

    /**
     * Each flag is true between the start callback and the finish callback of its indicator, and
     * setRefresh/setLoadMore read it to choose between starting and finishing.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort_recyclerview, container, false);
        refreshLayout = view.findViewById(R.id.sort_refreshLayout);
        recyclerView = view.findViewById(R.id.sort_recyclerView);

        setView();
        setListener();
        // Fires onRefresh, which performs the first fetch, so setListener has to run before this
        // call.
        refreshLayout.startRefresh();
        return view;
    }

    private void setView(){
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rankingCommonAdapter = new RankingCommonAdapter(getActivity(), list);
        rankingCommonAdapter.setAdapterListener(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(rankingCommonAdapter);
    }

    private void setListener(){
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                isRefresh = true;
                // When MyApplication.isNet is false, the indicator stops and the current rows are
                // redrawn without any request.
                if (!MyApplication.isNet) {
                    refreshLayout.finishRefreshing();
                    rankingCommonAdapter.setData(list);
                    rankingCommonAdapter.notifyDataSetChanged();
                } else {
                    // Resetting sumPage lets a refresh through the last-page check. For example,
                    // after page 5 of 5 is reached, page == sumPage would otherwise block the
                    // request for page 1.
                    sumPage = 0;
                    getSort(1);
                }
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                isRefresh = false;
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                isLoadMore = true;
                if (!MyApplication.isNet) {
                    refreshLayout.finishLoadmore();
                } else {
                    // Requests the page after the last one received; page itself changes only when
                    // the response arrives.
                    getSort(page+1);
                }
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
                isLoadMore = false;
            }
        });
    }

    @Override
    public void onItemClickListener(View view) {
        if (list.size() > 0) {
            // The child's adapter position indexes list directly, because the adapter is handed
            // this same list through setData.
            int pos = recyclerView.getChildAdapterPosition(view);
            BookModel bookModel = list.get(pos);
            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtra("bookModel", bookModel);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        // Passing false finishes any running indicator, so none is left spinning while the
        // fragment is paused.
        setRefresh(false);
        setLoadMore(false);
    }

    /**
     * Starts the refresh indicator only when none is running; any other call finishes it. The work
     * is posted to the UI thread so the HTTP callbacks can call this; a detached fragment skips it.
     */
    private void setRefresh(final boolean start) {
        if (refreshLayout != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (start && !isRefresh) {
                        refreshLayout.startRefresh();
                    } else {
                        refreshLayout.finishRefreshing();
                    }
                }
            });
        }
    }

    private void setLoadMore(final boolean start) {
        if (refreshLayout != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (start && !isLoadMore) {
                        refreshLayout.startLoadMore();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }
            });
        }
    }

    /**
     * The value of pg decides whether the result replaces the list (1) or is appended (any other
     * value). The last-page check runs before anything is sent.
     */
    private void getSort(final int pg) {
        final Gson json = new Gson();
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String resultJson) throws UnknownHostException, JsonSyntaxException {
                    RankingMsgResult result = json.fromJson(resultJson, RankingMsgResult.class);
                    if (result.getState() == 200) {
                        final List<BookModel> bookModels;
                        RankingPageModel rankingPageModel = result.getData();
                        // Both counters are updated on the callback thread before the UI work is
                        // posted, so they change even when the fragment has been detached.
                        page = rankingPageModel.getCurrent_page();
                        sumPage = rankingPageModel.getLast_page();
                        // The page data is serialised and parsed again with a TypeToken, so the
                        // items come out as BookModel objects.
                        bookModels = json.fromJson(json.toJson(rankingPageModel.getData()), new TypeToken<List<BookModel>>() {
                        }.getType());
                        final int length = bookModels.size();
                        // A detached fragment drops the rows. page and sumPage are already updated
                        // by this point.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Page 1 swaps in the new list. Later pages are appended, so the
                                // list order follows the order of requests. The adapter's list
                                // changes only on the UI thread.
                                if (list != null && pg == 1) {
                                    list.clear();
                                    list = bookModels;
                                } else {
                                    for (BookModel bookModel : bookModels) {
                                        list.add(bookModel);
                                    }
                                }
                                // Both indicators are finished because this one callback serves
                                // refresh and load-more alike.
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                                rankingCommonAdapter.setData(list);
                                // The check uses the server's page, not pg. For any other page,
                                // the inserted range is the last length rows. For example, 20 rows
                                // appended to 20 gives notifyItemRangeInserted(20, 20).
                                if (page == 1) {
                                    rankingCommonAdapter.notifyDataSetChanged();
                                } else {
                                    rankingCommonAdapter.notifyItemRangeInserted(list.size() - length, length);
                                }
                            }
                        });
                    } else {
                        // For a state other than 200, only the indicators stop and list is left
                        // unchanged.
                        setRefresh(false);
                        setLoadMore(false);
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
            // When the known last page has already been received, nothing is posted: the
            // indicators stop and the last_page toast appears. For example, with page 3 and
            // sumPage 3, a load-more shows the toast.
            if (sumPage != 0 && sumPage == page) {
                setRefresh(false);
                setLoadMore(false);
                ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.last_page));
            } else {
                // Sends pg as the "page" form value to the NOVEL_SORT_COMMON endpoint.
                httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_SORT_COMMON, "page", String.valueOf(pg));
            }
        } catch (Exception e) {
            // An exception thrown while creating the client or sending the request is printed and
            // not rethrown.
            e.printStackTrace();
        }
    }
}
