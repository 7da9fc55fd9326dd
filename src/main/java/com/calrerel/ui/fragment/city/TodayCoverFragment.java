/*
 * Shows a three-column grid of covers for a fixed "today" heading, loaded one server page at a
 * time, with a change button that moves to the next page and wraps to the first. onCreateView sets
 * up the grid, adapter and listeners, then requests page 1; each change tap works out the page,
 * requests it and advances pageNum. The response callback stores the page's books and the last
 * page number in fields shared with onClick, and pushes the books to the adapter on the UI thread.
 * Tapping a cover starts the detail activity with that BookModel as an extra.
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

public class TodayCoverFragment extends Fragment implements View.OnClickListener {
	private TextView tv_name;
	private LinearLayout change_linear;
	private ImageView iv_change;
	private RecyclerView recyclerView;
	private CoverAdapter coverAdapter;
	private GridLayoutManager gridLayoutManager;

	/**
	 * Replaced by each successful response; read by the item click listener to find the tapped
	 * book.
	 */
	private List<BookModel> bookModels = new ArrayList<>();
	/**
	 * Page to request next; starts at 1.
	 */
	private int pageNum = 1;
	/**
	 * Server's last page, 0 until a response arrives; onClick uses 0 to mean the page count is
	 * unknown.
	 */
	private int sumNum = 0;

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
		// The initial request uses page 1 and then increments, so the first tap asks for page 2.
		getSameModel();
		pageNum++;
		return view;
	}

	private void setView() {
		tv_name.setText("今日必读");

		// Three columns, vertical, not reversed.
		gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
		// Initially shares the empty bookModels list; responses swap in new data via setData.
		coverAdapter = new CoverAdapter(getActivity(), bookModels);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(coverAdapter);
	}

	private void setListener() {
		change_linear.setOnClickListener(this);
		coverAdapter.setAdapterListener(new CoverAdapter.OnClickListener() {
			@Override
			public void onItemClick(View view) {
				// Nothing happens for a tap while no books are loaded; the adapter position is
				// used directly as the index into bookModels.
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
				// Without a known last page, page 1 is always requested. With last_page 3, taps
				// request 2, 3, 1, 2.
				if (sumNum == 0) {
					pageNum = 1;
				} else {
					if (pageNum > sumNum) {
						pageNum = 1;
					}
				}
				getSameModel();
				pageNum++;
				break;
		}
	}

	private void getSameModel() {
		// Offline, no request is made and the grid is left unchanged.
		if (MyApplication.isNet) {
			Gson json = new Gson();
			try {
				new HttpClient(new HTTPResponseHandler() {

					@Override
					public void handleResult(String jsonStr) throws UnknownHostException, JsonSyntaxException {
						// Stays as the default object if fromJson throws, and the state check then
						// runs on it.
						RankingMsgResult result = new RankingMsgResult();
						try {
							result = json.fromJson(jsonStr, RankingMsgResult.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only state 200 updates the grid; any other state is silently dropped.
						if (result.getState() == 200) {
							RankingPageModel pageModel = result.getData();
							// Round-trips the page data through JSON with a TypeToken to get a
							// List<BookModel> from the untyped getData() value.
							bookModels = json.fromJson(json.toJson(pageModel.getData()), new TypeToken<List<BookModel>>() {
							}.getType());

							sumNum = pageModel.getLast_page();

							// Adapter changes are posted to the UI thread, unless the fragment is
							// already detached.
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

					// Network failures are swallowed; no message is shown and the page counter is
					// not rolled back.
					@Override
					public void timeoutException() {

					}

					@Override
					public void connectError() {

					}

					@Override
					public void unKnown() {

					}
				}).okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_TODAY, "type", 0, "page", String.valueOf(pageNum), "", "");

			} catch (Exception e) {
				// Any exception from setting up or sending the POST is only printed.
				e.printStackTrace();
			}
		}
	}
}
