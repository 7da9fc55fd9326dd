/*
 * Shows a grid of book covers under the title "本周热搜", three per row, where each tap on the change
 * control replaces the grid with the next server page. onCreateView binds the views, setView and
 * setListener wire the adapter and clicks, and the first page is then fetched. getSameModel posts
 * a request with the current pageNum; its handler stores the server's last_page in sumPage and
 * swaps the adapter's data on the UI thread. The page counter is advanced after each request and
 * wraps back to 1 once it passes sumPage.
 */
package com.calrerel.ui.fragment.city;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.ranking.RankingMsgResult;
import com.calrerel.model.ranking.RankingPageModel;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.adapter.city.CoverAdapter;
import com.calrerel.utils.AnimationUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本周热搜
 */
public class HotSearchFragment extends Fragment implements View.OnClickListener {
    private TextView tv_name;

    private LinearLayout change_linear;
    private ImageView iv_change;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private CoverAdapter coverAdapter;

    private List<BookModel> bookModels = new ArrayList<>();

    /**
     * pageNum is the page the next request will send; sumPage stays 0 until a response reports
     * last_page.
     */
    private int pageNum = 1, sumPage = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_cover_common, container, false);
        tv_name = view.findViewById(R.id.city_cover_common_name_tv);
        change_linear = view.findViewById(R.id.city_cover_common_change);
        iv_change = view.findViewById(R.id.city_cover_common_change_iv);
        recyclerView = view.findViewById(R.id.city_cover_common_recyclerView);
        setView();
        setListener();
        // The first load uses page 1 and advances pageNum; with sumPage 3 the following taps
        // request 2, 3, 1, then 2 again.
        getSameModel();
        pageNum++;
        return view;
    }


    private void setView() {
        tv_name.setText("本周热搜");
        // Three columns per row, scrolling vertically.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        coverAdapter = new CoverAdapter(getActivity(), bookModels);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(coverAdapter);
    }

    private void setListener() {
        change_linear.setOnClickListener(this);
        coverAdapter.setAdapterListener(new CoverAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view) {
                if (bookModels.size() > 0) {
                    // The tapped cover's adapter position indexes bookModels; the size check skips
                    // taps while the grid is empty.
                    BookModel bookModel = bookModels.get(recyclerView.getChildAdapterPosition(view));
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("bookModel", bookModel);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_cover_common_change:
                iv_change.startAnimation(AnimationUtils.rotateAnim(360));
                // sumPage 0 means no response yet, so the request falls back to page 1.
                if (sumPage == 0) {
                    pageNum = 1;
                } else {
                    if (pageNum > sumPage) {
                        pageNum = 1;
                    }
                }
                // The network check sits inside getSameModel, so an offline tap still plays the
                // animation and advances pageNum.
                getSameModel();
                pageNum++;
                break;
        }
    }

    private void getSameModel() {
        // When offline no request is made and the grid keeps its current books.
        if (!MyApplication.isNet) {
            return;
        }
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
                    // Each response replaces the whole list rather than appending, matching a
                    // change-batch view.
                    bookModels = json.fromJson(json.toJson(pageModel.getData()), new TypeToken<List<BookModel>>() {
                    }.getType());
                    sumPage = pageModel.getLast_page();
                    // A fragment already detached has no activity to post to.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The new list is handed to the adapter because the field no longer
                            // refers to the list the adapter was created with.
                            coverAdapter.setData(bookModels);
                            coverAdapter.notifyDataSetChanged();
                        }
                    });


                }

            }

            // Connection errors, timeouts and unknown failures leave the grid and counters
            // unchanged.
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
            HttpClient httpClient = new HttpClient(handler);
            // Requests type 0 with pageNum as it stands before the caller's increment.
            httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_HOT_SEARCH, "type", 0, "page", String.valueOf(pageNum), "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
