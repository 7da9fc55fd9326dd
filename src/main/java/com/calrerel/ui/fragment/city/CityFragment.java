/*
 * Builds the bookstore browsing screen: a hot-recommendation list shown one server page at a time,
 * a "like" list that grows as the user pulls up, a single native ad slot, and entry points to
 * search and category screens. onCreateView binds the views, setView creates the adapters and
 * requests the ad, setListener registers clicks and refresh callbacks, and startRefresh then
 * drives the first load through the refresh callback. Each loader posts a request whose handler
 * parses a RankingMsgResult with Gson and hands the books to an adapter on the UI thread. Paging
 * state is shared: hotPageNum/hotSumPage for the hot list, and page/sumPage, both copied from each
 * like response.
 */
package com.calrerel.ui.fragment.city;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.banner.BannerModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.ranking.RankingAdapterListener;
import com.calrerel.model.ranking.RankingMsgResult;
import com.calrerel.model.ranking.RankingPageModel;
import com.calrerel.model.sort.SortModel;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.activity.SearchActivity;
import com.calrerel.ui.activity.SortDetailActivity;
import com.calrerel.ui.adapter.city.ListAdapter;
import com.calrerel.ui.adapter.ranking.RankingCommonAdapter;
import com.calrerel.utils.AnimationUtils;
import com.calrerel.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.loader.ImageLoaderInterface;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 逛书城界面
 */

public class CityFragment extends Fragment implements View.OnClickListener, RankingAdapterListener, NativeExpressAD.NativeExpressADListener {

    private LinearLayout to_search;

    private TwinklingRefreshLayout refreshLayout;

    /**
     * Each flag is true from the start of its refresh-layout action until the matching finish
     * callback; setRefresh and setLoadMore read them so they never start an animation that is
     * already running.
     */
    private boolean isRefresh = false, isLoadMore = false;
    /**
     * page is the current_page of the last like response and sumPage its last_page; sumPage stays
     * 0 until a response arrives, which turns off the last-page guard in getLikeInfo.
     */
    private int sumPage = 0;
    private int page=1;

    /**
     * 优质好书和热推人气
     */
    private ImageView iv_popularity,iv_newbook;

    /**
     * 热门推荐-换一批
     */
    private LinearLayout change_linear;
    private ImageView iv_change;

    /**
     * 热门推荐和喜欢看列表
     */
    private RecyclerView hot_recyclerView, like_recyclerView;
    private LinearLayoutManager hot_linearLayoutManager, like_linearLayoutManager;
    private ListAdapter listAdapter;
    private RankingCommonAdapter rankingCommonAdapter;

    private List<BannerModel> bannerModels = new ArrayList<>();
    private List<String> imagesUrl = new ArrayList<>();


    /**
     * 热门推荐数据
     */
    private List<BookModel> hot_bookModels = new ArrayList<>();
    /**
     * hotPageNum is the page the next hot request will send, so after each request it sits one
     * ahead of the page on screen; hotSumPage stays 0 until a hot response arrives.
     */
    private int hotPageNum = 1, hotSumPage = 0;

    /**
     * 喜欢看数据
     */
    private List<BookModel> like_bookModels = new ArrayList<>();

    /**广告**/
    private ViewGroup ViewContainer;
    /**
     * nativeExpressADView is the ad currently in ViewContainer; it is destroyed when a new ad
     * replaces it and in onDestroy.
     */
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city, container, false);
        to_search = view.findViewById(R.id.city_search_linearLayout);
        refreshLayout = view.findViewById(R.id.city_refreshLayout);
        ViewContainer= view.findViewById(R.id.container);
        iv_popularity = view.findViewById(R.id.city_popularity_iv);
        iv_newbook = view.findViewById(R.id.city_newbook_iv);
        change_linear = view.findViewById(R.id.city_hot_recommend_change);
        iv_change = view.findViewById(R.id.city_hot_recommend_change_iv);
        hot_recyclerView = view.findViewById(R.id.city_hot_recommend_recyclerView);
        like_recyclerView = view.findViewById(R.id.city_like_recyclerView);
        // setView must run before setListener, because setListener registers listeners on adapters
        // that setView creates.
        setView();
        setListener();
        // Runs after setListener so the registered onRefresh performs the initial load of both
        // lists.
        refreshLayout.startRefresh();
        return view;
    }

    private void setView() {
        like_linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        hot_linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Each adapter starts with the fragment's list, but the loaders later assign new lists to
        // these fields, so every update must also pass the list through setData.
        listAdapter = new ListAdapter(getActivity(), hot_bookModels);
        rankingCommonAdapter = new RankingCommonAdapter(getActivity(), like_bookModels);
        hot_recyclerView.setLayoutManager(hot_linearLayoutManager);
        hot_recyclerView.setAdapter(listAdapter);
        like_recyclerView.setLayoutManager(like_linearLayoutManager);
        like_recyclerView.setAdapter(rankingCommonAdapter);
        // Uses this fragment as the ad listener; loadAD(1) asks for one ad, which is why
        // onADLoaded reads only list.get(0).
        nativeExpressAD = new NativeExpressAD(getActivity(), getMyADSize(), "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", this);
        nativeExpressAD.loadAD(1);
    }


    private void setListener() {
        to_search.setOnClickListener(this);
        iv_popularity.setOnClickListener(this);
        iv_newbook.setOnClickListener(this);
        change_linear.setOnClickListener(this);
        rankingCommonAdapter.setAdapterListener(this);
        listAdapter.setOnItemListener(new ListAdapter.OnItemListener() {
            @Override
            public void onItem(View view) {
                // getChildAdapterPosition turns the tapped row view into its index in
                // hot_bookModels; the size check skips taps while the list is empty.
                if (hot_bookModels.size() > 0) {
                    BookModel bookModel = hot_bookModels.get(hot_recyclerView.getChildAdapterPosition(view));
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("bookModel", bookModel);
                    startActivity(intent);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //下拉刷新数据
                isRefresh = true;
                if (!MyApplication.isNet) {
                    refreshLayout.finishRefreshing();
                    return;
                }
                // A pull-down resets the hot list to its first page, leaving the counter at the
                // next one, and page 1 of the like list replaces rather than extends it.
                hotPageNum = 1;
                getHotRecommendInfo();
                hotPageNum++;
                getLikeInfo(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                isLoadMore = true;
                if (!MyApplication.isNet) {
                    refreshLayout.finishLoadmore();
                    return;
                }
                //上拉加载数据
                getLikeInfo(page + 1);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                isRefresh = false;
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
                isLoadMore = false;
            }
        });

    }
    /**
     * Banner设置
     */
    private class GlideImageLoader implements ImageLoaderInterface {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            // Loads through the fragment's activity, not the context argument, and casts the view,
            // so the banner must hand in an ImageView.
            Glide.with(getActivity()).load(path).into((ImageView) imageView);
        }

        @Override
        public View createImageView(Context context) {
            return null;
        }
    }

    private ADSize getMyADSize(){
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Releases the previous ad before it is replaced, so each new load destroys at most one
        // old view.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }

        // The container may have been hidden by onADClosed, so it is shown again before the new ad
        // is added.
        if (ViewContainer.getVisibility() != View.VISIBLE) {
            ViewContainer.setVisibility(View.VISIBLE);
        }
        if (ViewContainer.getChildCount() > 0) {
            ViewContainer.removeAllViews();
        }

        nativeExpressADView = list.get(0);
        ViewContainer.addView(nativeExpressADView);
        nativeExpressADView.render();
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // The null and child checks make a close with an empty or already cleared container do
        // nothing.
        if(ViewContainer != null && ViewContainer.getChildCount() > 0){
            ViewContainer.removeAllViews();
            ViewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onNoAD(AdError adError) {
        // Shows the ad SDK's error message to the user as a toast.
        ToastUtils.showToast(getActivity(), String.format(adError.getErrorMsg()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.city_search_linearLayout://搜索
                Intent intent1 = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.city_popularity_iv://热推人气 更多
                // Both "more" images open SortDetailActivity with sortid 0; only the name set on
                // the SortModel tells the two sections apart.
                SortModel model = new SortModel();
                model.setName("热推人气");
                model.setSortid(0);
                Intent intent = new Intent(getActivity(), SortDetailActivity.class);
                intent.putExtra("sortModel", model);
                getActivity().startActivity(intent);
                break;
            case R.id.city_newbook_iv://优质好书 更多
                SortModel model1 = new SortModel();
                model1.setName("优质好书");
                model1.setSortid(0);
                Intent intent2 = new Intent(getActivity(), SortDetailActivity.class);
                intent2.putExtra("sortModel", model1);
                getActivity().startActivity(intent2);
                break;
            case R.id.city_hot_recommend_change:
                // The rotation plays even when offline; the offline branch then returns before any
                // request or counter change.
                iv_change.startAnimation(AnimationUtils.rotateAnim(360));
                if (!MyApplication.isNet) {
                    return;
                }
                // Wraps the page counter: with hotSumPage 3, taps request pages 2, 3, 1, then 2
                // again.
                if (hotSumPage == 0) {
                    hotPageNum = 1;
                } else {
                    if (hotPageNum > hotSumPage) {
                        hotPageNum = 1;
                    }
                }
                getHotRecommendInfo();
                hotPageNum++;
                break;
        }

    }

    @Override
    public void onItemClickListener(View view) {
        // Called by the like-list adapter; maps the row to like_bookModels the same way the hot
        // list maps its rows.
        if (like_bookModels.size() > 0) {
            BookModel bookModel = like_bookModels.get(like_recyclerView.getChildAdapterPosition(view));
            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtra("bookModel", bookModel);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause, so each visible period is reported under the class's
        // simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Runs the change on the UI thread because the network handlers call it. Every caller in this
     * class passes false, so it only stops the pull-down indicator. The catch also covers
     * getActivity() returning null once the fragment is detached.
     */
    private void setRefresh(final boolean status) {
        if (refreshLayout != null) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status && !isRefresh) {
                            refreshLayout.startRefresh();
                        } else {
                            refreshLayout.finishRefreshing();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void setLoadMore(final boolean status) {
        if (refreshLayout != null) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A true status starts loading only when none is already running; any
                        // other combination stops the pull-up indicator.
                        if (status && !isLoadMore) {
                            refreshLayout.startLoadMore();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 热门推荐
     */
    public void getHotRecommendInfo() {
        final Gson json = new Gson();
        HTTPResponseHandler handler = new HTTPResponseHandler() {
            @Override
            public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                RankingMsgResult msg = new RankingMsgResult();
                try {
                    // If parsing throws, msg keeps the freshly constructed result, and the state
                    // check below decides whether anything is shown.
                    msg = json.fromJson(result, RankingMsgResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (msg.getState() == 200) {
                    RankingPageModel pageModel = msg.getData();
                    hotSumPage = pageModel.getLast_page();
                    // getData() is turned back into JSON and parsed again with a TypeToken, which
                    // yields a typed List<BookModel> for the adapter.
                    hot_bookModels = json.fromJson(json.toJson(pageModel.getData()), new TypeToken<List<BookModel>>() {
                    }.getType());
                    // Adapter updates must run on the UI thread because this handler may run off
                    // it; a fragment already detached has no activity to post to.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.setData(hot_bookModels);
                            listAdapter.notifyDataSetChanged();
                        }
                    });

                }

            }

            // The hot request leaves failures without action, because only the like-list handlers
            // stop the refresh indicator.
            @Override
            public void connectError() {

            }

            @Override
            public void timeoutException() {

            }

            @Override
            public void unKnown() {

            }
        };

        try {
            HttpClient client = new HttpClient(handler);
            // Sends type 0 and the page number read here, before the caller's hotPageNum++, so the
            // request carries the page the caller chose.
            client.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_HOT_RECOMMEND, "type", 0, "page", String.valueOf(hotPageNum), "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 大家都在喜欢看
     */
    private void getLikeInfo(final int pageNum) {
        final Gson json = new Gson();
        HTTPResponseHandler handler = new HTTPResponseHandler() {
            @Override
            public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                RankingMsgResult msg = new RankingMsgResult();
                try {
                    msg = json.fromJson(result, RankingMsgResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (msg.getState() == 200) {
                    RankingPageModel pageModel = msg.getData();
                    // The server's page numbers become the source of truth for onLoadMore and the
                    // last-page guard, not pageNum.
                    page = pageModel.getCurrent_page();
                    sumPage = pageModel.getLast_page();
                    final List<BookModel> tempList = json.fromJson(json.toJson(pageModel.getData()), new TypeToken<List<BookModel>>() {
                    }.getType());
                    // The count of new items is captured here for the insertion range computed on
                    // the UI thread.
                    final int size = tempList.size();
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Page 1 replaces the list; any other page appends its items to the
                            // existing one. The adapter's list changes only on the UI thread.
                            if (like_bookModels != null && pageNum == 1) {
                                like_bookModels.clear();
                                like_bookModels = tempList;
                            } else {
                                for (BookModel bookModel : tempList) {
                                    like_bookModels.add(bookModel);
                                }
                            }
                            // The same handler serves pull-down and pull-up, so both indicators
                            // are stopped on success.
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                            rankingCommonAdapter.setData(like_bookModels);
                            // First page redraws everything; otherwise the appended rows are
                            // inserted after the ones already shown.
                            if (page == 1) {
                                rankingCommonAdapter.notifyDataSetChanged();
                            } else {
                                // Example: with 20 rows shown and 10 appended, the list has 30
                                // items and rows 20 through 29 are inserted.
                                rankingCommonAdapter.notifyItemRangeInserted(like_bookModels.size() - size, size);
                            }
                        }
                    });

                } else {
                    // A non-200 state stops both indicators, so a failed load does not leave a
                    // spinner running.
                    setRefresh(false);
                    setLoadMore(false);
                }

            }

            @Override
            public void connectError() {
                // Connection errors, timeouts and unknown failures each stop both indicators, with
                // no change to the data.
                setRefresh(false);
                setLoadMore(false);
            }

            @Override
            public void timeoutException() {
                setRefresh(false);
                setLoadMore(false);
            }

            @Override
            public void unKnown() {
                setRefresh(false);
                setLoadMore(false);
            }
        };

        try {
            HttpClient client = new HttpClient(handler);
            // 已到最后一页时不再加载更多，下拉刷新第一页不受限制
            if (pageNum != 1 && sumPage != 0) {
                // Example: with sumPage 5 and page 5, a pull-up asking for 6 is stopped here and
                // shows the last-page toast. While sumPage is 0 the check is skipped.
                if (page >= sumPage) {
                    setRefresh(false);
                    setLoadMore(false);
                    ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.last_page));
                    return;
                }
            }
            // The like list is requested with topid 2, typeid "0" and the requested page.
            client.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_RANKING_TYPE, "topid", 2, "typeid", "0", "page", String.valueOf(pageNum));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeExpressADView != null) {
            // Releases the ad view still on screen when the fragment is destroyed.
            nativeExpressADView.destroy();
        }
    }
}
