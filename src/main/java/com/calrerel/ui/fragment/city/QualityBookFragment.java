/*
 * Shows a three-column grid of book covers under a fixed heading, fills it from a paged server
 * request, and lets a change button step through the pages. onCreateView binds the views, builds
 * the grid and adapter, wires the listeners and fires the first request; onClick picks the next
 * page number and requests again. Both paths share pageNum, which after each request holds the
 * number one past the page just asked for, and sumPage, which the response callback sets from the
 * server's last page. The callback replaces bookModels and hands it to the adapter on the UI
 * thread; tapping a cover opens the detail screen for that BookModel.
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

public class QualityBookFragment extends Fragment implements View.OnClickListener {
	private TextView tv_name;
	private LinearLayout change_linear;
	private ImageView iv_change;
	private RecyclerView recyclerView;
	private CoverAdapter coverAdapter;
	private GridLayoutManager gridLayoutManager;

	/**
	 * Starts empty and is replaced as a whole by each successful response; the item click listener
	 * reads it to map a tapped row back to its book.
	 */
	private List<BookModel> bookModels = new ArrayList<>();
	/**
	 * Page number sent with the next request; starts at 1 for the first load.
	 */
	private int pageNum = 1;
	/**
	 * Last page reported by the server; stays 0 until a successful response, which keeps the
	 * change button on page 1.
	 */
	private int sumPage = 0;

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
		// The first load requests page 1 and moves pageNum to 2, so the first change tap asks
		// for page 2.
		getSameModel();
		pageNum++;
		return view;
	}

	private void setView() {
		tv_name.setText("品质好书");

		// Three columns, scrolling vertically.
		gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
		// The adapter starts with the same empty list object; later responses reach it through
		// setData.
		coverAdapter = new CoverAdapter(getActivity(), bookModels);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(coverAdapter);
	}

	private void setListener() {
		change_linear.setOnClickListener(this);
		coverAdapter.setAdapterListener(new CoverAdapter.OnClickListener() {
			@Override
			public void onItemClick(View view) {
				// Ignores taps before any data has loaded; the adapter position indexes bookModels
				// because both hold the list from the latest response.
				if (bookModels.size() > 0) {
					BookModel bookModel = bookModels.get(recyclerView.getChildAdapterPosition(view));
					Intent intent = new Intent(getActivity(), BookDetailActivity.class);
					intent.putExtra("bookModel", bookModel);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.city_cover_common_change:
				iv_change.startAnimation(AnimationUtils.rotateAnim(360));
				// With no last page known, always ask for page 1. Otherwise wrap once past it:
				// with last_page 3, taps request 2, 3, 1, 2, ...
				if (sumPage == 0) {
					pageNum = 1;
				} else {
					if (pageNum > sumPage)
						pageNum = 1;
				}
				getSameModel();
				pageNum++;
				break;
		}
	}

	//请求数据
	private void getSameModel() {
		// While MyApplication.isNet is false no request is sent and the grid keeps its covers, but
		// callers still increment pageNum.
		if (MyApplication.isNet) {
			Gson json = new Gson();
			try {
				new HttpClient(new HTTPResponseHandler() {

					@Override
					public void handleResult(String jsonStr) throws UnknownHostException, JsonSyntaxException {
						// If parsing throws, this empty default is the object the state check
						// below inspects.
						RankingMsgResult result = new RankingMsgResult();
						try {
							result = json.fromJson(jsonStr, RankingMsgResult.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (result.getState() == 200) {
							RankingPageModel pageModel = result.getData();
							// The page's data is written back to JSON and read again with a
							// TypeToken, which turns it into a typed List<BookModel> whatever
							// generic shape getData() returns.
							bookModels = json.fromJson(json.toJson(pageModel.getData()), new TypeToken<List<BookModel>>() {
							}.getType());

							sumPage = pageModel.getLast_page();

							// The adapter is updated only inside runOnUiThread; handleResult
							// itself is not treated as running on the main thread. A fragment
							// already detached has no activity to post to.
							if (getActivity() == null) {
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									coverAdapter.setData(bookModels);
									coverAdapter.notifyDataSetChanged();
								}
							});
						}
					}

					// Timeout, connection and unknown failures are ignored here, so the grid keeps
					// its previous covers and pageNum has already moved on.
					@Override
					public void timeoutException() {

					}

					@Override
					public void connectError() {

					}

					@Override
					public void unKnown() {

					}
				}).okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_QUALITY_BOOK, "type", 0, "page", String.valueOf(pageNum), "", "");

			} catch (Exception e) {
				// Exceptions thrown while building or starting the request are only printed.
				e.printStackTrace();
			}
		}
	}
}
