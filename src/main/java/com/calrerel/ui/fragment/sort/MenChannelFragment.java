/*
 * Shows a two-column grid of sort categories fetched with typeid "0". Pull-to-refresh reloads it,
 * and load-more is switched off. onCreateView wires the grid, adapter, refresh listener and
 * cell-tap listener, then starts a refresh whose onRefresh calls getSort. On a 200 state, getSort
 * replaces sortModels and gives it to the adapter on the UI thread. Other states and failure
 * callbacks only finish the refresh indicator. Tapping a cell opens SortDetailActivity with that
 * cell's SortModel.
 */
package com.calrerel.ui.fragment.sort;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.MsgResult;
import com.calrerel.http.Msgs;
import com.calrerel.model.sort.SortModel;
import com.calrerel.ui.activity.SortDetailActivity;
import com.calrerel.ui.adapter.sort.CommonSortAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class MenChannelFragment extends Fragment {
    /**
     * The tap handler indexes this field by adapter position. getSort swaps in a new list and
     * passes that same list to the adapter, so tap positions match what is drawn.
     */
    private List<SortModel> sortModels = new ArrayList<>();

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private GridLayoutManager gridLayoutManager;
    private CommonSortAdapter commonSortAdapter;

    /**
     * True from onRefresh until onFinishRefresh; setRefresh reads it to choose between starting
     * and finishing.
     */
    private boolean isRefresh = false;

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
        // Fires onRefresh, which makes the first request, so the listener has to be set before
        // this call.
        refreshLayout.startRefresh();

        return view;
    }

    private void setView() {
        // Two columns, scrolling vertically.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        // The adapter starts on the empty list; the third argument is 0 here and 1 in
        // WomenChannelFragment.
        commonSortAdapter = new CommonSortAdapter(getActivity(), sortModels, 0);
        // Load-more is off because getSort fetches the whole list in one request, with no page
        // parameter.
        refreshLayout.setEnableLoadmore(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(commonSortAdapter);
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                isRefresh = true;
                // When MyApplication.isNet is false, the indicator stops, no request is made, and
                // the grid keeps its current cells.
                if (!MyApplication.isNet) {
                    refreshLayout.finishRefreshing();
                } else {
                    getSort();
                }
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                isRefresh = false;
            }
        });

        commonSortAdapter.setSortItemListener(new CommonSortAdapter.OnSortItemListener() {
            @Override
            public void onSortItem(View view) {
                // The guard skips taps while no data has loaded.
                if (sortModels.size() > 0) {
                    int pos = recyclerView.getChildAdapterPosition(view);
                    SortModel sortModel = sortModels.get(pos);
                    Intent intent = new Intent(getActivity(), SortDetailActivity.class);
                    intent.putExtra("sortModel", sortModel);
                    getActivity().startActivity(intent);
                }
            }
        });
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

    /**
     * Fetches the whole category list. Success replaces it, and every failure path ends with
     * setRefresh(false).
     */
    private void getSort() {
        final Gson json = new Gson();
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String resultJson) throws UnknownHostException, JsonSyntaxException {
                    MsgResult result = json.fromJson(resultJson, MsgResult.class);
                    if (result.getState() == 200) {
                        // The data is serialised and parsed again with a TypeToken so the items
                        // come out as SortModel objects.
                        // The field now points at the new list, and the adapter receives that list
                        // through setData.
                        sortModels = json.fromJson(json.toJson(result.getData()), new TypeToken<List<SortModel>>() {
                        }.getType());
                        // A detached fragment skips the UI update, although sortModels has already
                        // been replaced.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the UI thread so the indicator and adapter are changed
                                // from the main thread.
                                refreshLayout.finishRefreshing();
                                commonSortAdapter.setData(sortModels);
                                commonSortAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // For a state other than 200, the indicator stops and the grid keeps its
                        // previous cells.
                        setRefresh(false);
                    }
                }

                @Override
                public void timeoutException() {
                    setRefresh(false);
                }

                @Override
                public void connectError() {
                    setRefresh(false);
                }

                @Override
                public void unKnown() {
                    setRefresh(false);
                }
            });
            // Posts typeid "0" to the NOVEL_SORT endpoint.
            httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_SORT, "typeid", "0");
        } catch (Exception e) {
            // An exception thrown while creating the client or sending the request is printed and
            // not rethrown.
            e.printStackTrace();
        }
    }
}
