/*
 * Shows novel rankings: a category list loaded once, a two-button filter, and a paged book list
 * for the chosen category with pull-to-refresh and load-more. When the shared network flag is set
 * at creation, the category request runs behind a loading dialog. Its success fills the categories
 * and starts a refresh, and its failure swaps the content for a retry text. Refresh, category taps
 * and filter changes all reach getRanking, which waits one second before getRecommend posts topid,
 * typeid and page. Page 1 replaces the book list and later pages append to it, while the fields
 * page and sumPage carry paging state between calls.
 */
package com.calrerel.ui.fragment.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.MsgResult;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.ranking.RankingAdapterListener;
import com.calrerel.model.ranking.RankingModel;
import com.calrerel.model.ranking.RankingMsgResult;
import com.calrerel.model.ranking.RankingPageModel;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.activity.MainActivity;
import com.calrerel.ui.adapter.ranking.RankingCommonAdapter;
import com.calrerel.ui.adapter.ranking.RankingItemAdapter;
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

public class RankingFragment extends Fragment implements View.OnClickListener, RankingAdapterListener{
  private LinearLayout content_layout;
  private TextView tv_refresh;

  private RadioGroup sex_rg;
  private RecyclerView item_recycler, content_recycler;
  private LinearLayoutManager item_linearManager, content_linearManager;
  private RankingItemAdapter rankingItemAdapter;
  private RankingCommonAdapter rankingCommonAdapter;
  private TwinklingRefreshLayout refreshLayout;

  /**
   * selectRanking is one-based, so the category at row 0 sends topid 1. sexType is an index into
   * sex_id and is sent as typeid sexType + 1, which gives 1 or 2.
   */
  private int selectRanking = 1, sexType = 0;
  private int[] sex_id = {R.id.ranking_sex_rb1, R.id.ranking_sex_rb2};

  /**
   * rankingModels holds the categories from getRankingModel. list holds the books on screen and is
   * the same object given to the adapter and to MyApplication.lastBookModels.
   */
  private List<RankingModel> rankingModels = new ArrayList<>();
  private List<BookModel> list = new ArrayList<>();

  /**
   * page is set to the requested page and later overwritten by the server's current_page. sumPage
   * is the server's last_page, where 0 means no response has been seen yet.
   */
  private int sumPage = 0, page = 1;
  /**
   * Each flag is set in onRefresh or onLoadMore and cleared in the matching finish callback.
   * setRefresh and setLoadMore read them so that a start is never issued while one is already
   * running.
   */
  private boolean isRefresh = false, isLoadMore = false;

  //handler和包装好的网络请求
  private Handler handler = new Handler();
  /**
   * Reads the page field when it runs, not when it is posted, so the page from the latest
   * getRanking call is the one fetched.
   */
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      getRecommend(page);
    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ranking, container, false);

    content_layout = view.findViewById(R.id.ranking_content_linearLayout);
    tv_refresh = view.findViewById(R.id.ranking_refresh_tv);
    item_recycler = view.findViewById(R.id.ranking_item_recyclerView);
    content_recycler = view.findViewById(R.id.ranking_content_recyclerView);
    refreshLayout = view.findViewById(R.id.ranking_refreshLayout);
    sex_rg = view.findViewById(R.id.ranking_sex_rg);

    setView();
    setListener();

    return view;
  }

  private void setView() {
    item_linearManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    content_linearManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    rankingItemAdapter = new RankingItemAdapter(getActivity(), rankingModels);
    rankingCommonAdapter = new RankingCommonAdapter(getActivity(), list);
    rankingCommonAdapter.setAdapterListener(this);
    item_recycler.setLayoutManager(item_linearManager);
    item_recycler.setAdapter(rankingItemAdapter);
    content_recycler.setLayoutManager(content_linearManager);
    content_recycler.setAdapter(rankingCommonAdapter);

    // Checks the radio button that matches sexType, which is the first button for the default 0.
    sex_rg.check(sex_id[sexType]);

    // When offline at creation, no request is made and only the retry text is shown. Tapping that
    // text retries through onClick.
    if (MyApplication.isNet) {
      getRankingModel();
    } else {
      content_layout.setVisibility(View.GONE);
      tv_refresh.setVisibility(View.VISIBLE);
    }
  }

  private void setListener() {
    tv_refresh.setOnClickListener(this);

    sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.ranking_sex_rb1:
            sexType = 0;
            // Before the categories have loaded, a filter change only stores sexType, and the
            // refresh that follows the category load then uses it.
            if (rankingModels.size() > 0) {
              refreshLayout.startRefresh();
            }
            break;
          case R.id.ranking_sex_rb2:
            sexType = 1;
            if (rankingModels.size() > 0) {
              refreshLayout.startRefresh();
            }
            break;
          default:
            break;
        }
      }
    });

    rankingItemAdapter.setItemListener(new RankingItemAdapter.OnRankingItemListener() {
      @Override
      public void onClickItem(View view) {
        // Maps the tapped view to its adapter position, so a tap on row 2 gives selectRanking 3.
        int position = item_recycler.getChildAdapterPosition(view);
        moveToPosition(item_linearManager, item_recycler, position);
        selectRanking = position + 1;
        // Starting the refresh runs onRefresh below, which fetches page 1 of the new category.
        refreshLayout.startRefresh();
      }
    });

    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
      @Override
      public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        isRefresh = true;
        // An offline refresh stops at once and re-binds the current list, so the shown books stay
        // as they are.
        if (!MyApplication.isNet) {
          refreshLayout.finishRefreshing();
          rankingCommonAdapter.setData(list);
          rankingCommonAdapter.notifyDataSetChanged();
        } else {
          // Resetting sumPage lets the page-1 request pass the last-page check in getRecommend.
          sumPage = 0;
          getRanking(1);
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
          // The next page is one past the field page, which the last response set from
          // current_page.
          getRanking(page + 1);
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
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.ranking_refresh_tv) {
      if (MyApplication.isNet) {
        getRankingModel();
      } else {
        content_layout.setVisibility(View.GONE);
        tv_refresh.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onItemClickListener(View view) {
    // Uses the adapter position as an index into list, because the adapter was handed this same
    // list through setData.
    if (list.size() > 0) {
      int position = content_recycler.getChildAdapterPosition(view);
      BookModel bookModel = list.get(position);
      Intent intent = new Intent(getActivity(), BookDetailActivity.class);
      intent.putExtra("bookModel", bookModel);
      getActivity().startActivity(intent);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Page-view tracking is keyed by the class's simple name and is paired with onPageEnd in
    // onPause.
    MobclickAgent.onPageStart(getClass().getSimpleName());
  }

  @Override
  public void onPause() {
    super.onPause();

    // refreshLayout is still null if onCreateView never ran. Stopping both indicators here keeps
    // them from spinning when the fragment comes back.
    if (refreshLayout != null) {
      refreshLayout.finishLoadmore();
      refreshLayout.finishRefreshing();
    }

    MobclickAgent.onPageEnd(getClass().getSimpleName());

  }

  /**
   * If the activity is gone, showError throws a NullPointerException, and this catch prints it so
   * the exception does not escape into the network callback.
   */
  private void setError(boolean isError) {
    try {
      if (isError) {
        showError(true);
      } else {
        showError(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The two views switch together, so exactly one of the content and the retry text is visible.
   */
  private void showError(final boolean isError) throws Exception {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isError) {
          content_layout.setVisibility(View.GONE);
          tv_refresh.setVisibility(View.VISIBLE);
        } else {
          tv_refresh.setVisibility(View.GONE);
          content_layout.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  private void setLoading(final boolean isPost) {
    try {
      // A null activity ends the call early. An activity that is not a MainActivity throws a
      // ClassCastException, which the catch below prints.
      MainActivity mainActivity = (MainActivity) getActivity();
      if (mainActivity == null) {
        return;
      }
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (isPost) {
            // The dialog is a single instance held by MyApplication. The isAdded checks stop it
            // from being shown twice or dismissed when it is not showing.
            if (!MyApplication.loadingDialog.isAdded()) {
              MyApplication.loadingDialog.show(getFragmentManager(), "LoadingDialogFragment");
            }
          } else {
            if (MyApplication.loadingDialog.isAdded()) {
              MyApplication.loadingDialog.dismiss();
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void moveToPosition(LinearLayoutManager manager, RecyclerView recyclerView, int position) {
    int firstItem = manager.findFirstVisibleItemPosition();
    int lastItem = manager.findLastVisibleItemPosition();
    // A target at or above the first visible row, or below the last one, is brought into view with
    // scrollToPosition.
    if (position <= firstItem) {
      recyclerView.scrollToPosition(position);
    } else if (position <= lastItem) {
      // For a visible row, the child index is position - firstItem. For example, with the first
      // visible row at 2 and position 4, child 2's top offset scrolls that row to the top.
      int top = recyclerView.getChildAt(position - firstItem).getTop();
      recyclerView.scrollBy(0, top);
    } else {
      recyclerView.scrollToPosition(position);
    }
    rankingItemAdapter.setPosition(position);

    // Redraws the whole list so that both the old and the new selected rows update.
    rankingItemAdapter.notifyDataSetChanged();
  }

  private void setRefresh(final boolean status) {
    if (null == refreshLayout) {
      return;
    }
    try {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // A start request is ignored while a refresh is already running. Every call in this
          // class passes false, which just finishes the refresh.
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

  private void setLoadMore(final boolean status) {
    if (null == refreshLayout) {
      return;
    }
    try {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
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

  private void getRanking(int pageNum) {
    if (!MyApplication.isNet) {
      return;
    }
    this.page = pageNum;
    // Removing the pending runnable first means that two calls 0.5 s apart produce one request,
    // sent 1 s after the second call with that call's page, category and filter.
    handler.removeCallbacks(runnable);
    handler.postDelayed(runnable, 1000);
  }

  private void getRecommend(final int pageNum) {
    final Gson json = new Gson();
    HttpClient httpClient;
    try {
      httpClient = new HttpClient(new HTTPResponseHandler() {
        @Override
        public void handleResult(String resultJson) throws UnknownHostException, JsonSyntaxException {
          // The default object keeps result non-null when parsing throws.
          RankingMsgResult result = new RankingMsgResult();
          try {
            result = json.fromJson(resultJson, RankingMsgResult.class);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Any state other than 200 only stops both indicators and leaves the list unchanged.
          if (result.getState() == 200) {
            RankingPageModel rankingPageModel = result.getData();
            // Paging numbers come from the server, so the last-page check and the next load-more
            // use its values.
            page = rankingPageModel.getCurrent_page();
            sumPage = rankingPageModel.getLast_page();
            // Re-serialising the data and parsing it with a TypeToken turns Gson's generic result
            // into typed BookModel objects.
            final List<BookModel> dataList = json.fromJson(json.toJson(rankingPageModel.getData()), new TypeToken<List<BookModel>>() {
            }.getType());

            // The count is kept for the insert range below.
            final int size = dataList.size();

            // A response can arrive after the fragment has left its activity. In that case the
            // list and the UI are left as they are.
            if (getActivity() != null) {
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // Page 1 replaces the list with the new page. Any other page appends to it,
                  // which is how load-more grows the content. The adapter's list changes only on
                  // the UI thread.
                  if (RankingFragment.this.list != null && pageNum == 1) {
                    RankingFragment.this.list.clear();
                    RankingFragment.this.list = dataList;
                  } else {
                    for (BookModel model : dataList) {
                      RankingFragment.this.list.add(model);
                    }
                  }

                  // Assigns the same list object, not a copy.
                  MyApplication.lastBookModels = RankingFragment.this.list;

                  refreshLayout.finishRefreshing();
                  refreshLayout.finishLoadmore();
                  rankingCommonAdapter.setData(list);
                  // The field page here holds the server's current_page. For example, with 20
                  // books already shown, page 2 adds 20 more, so the list size is 40 and the
                  // insert starts at 40 - 20 = 20 with a count of 20.
                  if (page == 1) {
                    rankingCommonAdapter.notifyDataSetChanged();
                  } else {
                    rankingCommonAdapter.notifyItemRangeInserted(list.size() - size, size);
                  }
                }
              });
            }
          } else {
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
      // sumPage is 0 until a first response arrives, and onRefresh resets it to 0, so page 1 is
      // always fetched. After that, a request past last_page shows a toast and stops the
      // indicators without a network call.
      if (sumPage != 0 && sumPage < page) {
        setRefresh(false);
        setLoadMore(false);
        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.last_page));
      } else {
        // Parameters go as name and value pairs: topid as an int, and typeid and page as strings.
        httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_RANKING_TYPE, "topid", selectRanking, "typeid", String.valueOf(sexType + 1), "page", String.valueOf(pageNum));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void getRankingModel() {
    // The dialog is shown before the request, and each outcome below dismisses it.
    setLoading(true);

    final Gson json = new Gson();
    try {
      new HttpClient(new HTTPResponseHandler() {
        @Override
        public void handleResult(String resultJson) throws UnknownHostException, JsonSyntaxException {
          MsgResult result = new MsgResult();
          try {
            result = json.fromJson(resultJson, MsgResult.class);
          } catch (Exception e) {
            e.printStackTrace();
            setLoading(false);
            setError(true);
          }
          if (result.getState() == 200) {
            // Uses the same round trip as the book list to get typed RankingModel objects.
            rankingModels = json.fromJson(json.toJson(result.getData()), new TypeToken<List<RankingModel>>() {
            }.getType());

            // An empty category list is handled like a failure: the dialog closes and the retry
            // text appears.
            if (rankingModels.size() == 0) {
              setLoading(false);
              setError(true);
            } else {
              setLoading(false);
              setError(false);
              // setLoading and setError already cope with a missing activity. This return skips
              // the adapter update, which needs runOnUiThread.
              if (getActivity() == null) {
                return;
              }

              try {
                getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    rankingItemAdapter.setData(rankingModels);
                    rankingItemAdapter.notifyDataSetChanged();
                    // Starting the refresh triggers onRefresh, which loads the first book page for
                    // the selected category and the current filter.
                    refreshLayout.startRefresh();
                  }
                });
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          } else {
            setLoading(false);
            setError(true);
          }
        }

        @Override
        public void timeoutException() {
          setLoading(false);
          setError(true);
        }

        @Override
        public void connectError() {
          setLoading(false);
          setError(true);
        }

        @Override
        public void unKnown() {
          setLoading(false);
          setError(true);
        }
      }).okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_RANKING, "", "");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes a pending delayed fetch so that getRecommend never runs after the fragment is
    // destroyed.
    handler.removeCallbacks(runnable);
  }
}
