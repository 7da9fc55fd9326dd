/*
 * Lists a book's chapter catalogue, lets the user flip between ascending and descending order, and
 * on a tap either opens the reader at that chapter or posts a jump event, then closes the host
 * activity. onCreate takes the book, chapter list and mode from ListContentsActivity and, for
 * non-local books, replaces the list with the catalogue cached in BookChapterDB. For non-local
 * books setView starts a pull refresh, whose listener reloads from the cache when offline or calls
 * getListModel, and a successful load updates MyApplication.nowChapters, the adapter and the
 * chapter count. chapterModels, isOrder and isRefresh are shared by these paths; every fresh load
 * is ascending and is reversed again if descending order was chosen.
 */
package com.calrerel.ui.fragment.listContent;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookChapterDB;
import com.calrerel.db.BookChapterDB_Table;
import com.calrerel.event.ListContentEvent;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.MsgResult;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.ListContentsActivity;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.adapter.listContent.ListChapterAdapter;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.umeng.analytics.MobclickAgent;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//目录、章节
public class ListChapterFragment extends Fragment implements View.OnClickListener {
	/**
	 * Taken from the host activity; when null the screen shows a no-data title and taps do
	 * nothing.
	 */
	private BookModel bookModel;
	/**
	 * Chapter tapped last; passed to ReadActivity.
	 */
	private BookChapterModel bookChapterModel;
	private int type;	//0 打开阅读页 其余 发送跳转事件

	/**
	 * isOrder is false while chapterModels is shown reversed. isRefresh is true between
	 * onRefresh and onFinishRefresh.
	 */
	private boolean isOrder = true, isRefresh = false;
	/**
	 * Stays null for local books and when no cache row exists, in which case the offline refresh
	 * only stops the spinner.
	 */
	private BookChapterDB bookChapterDB;    //缓存目录
	/**
	 * Id of the book's current chapter, handed to the adapter as the highlighted row.
	 */
	private int chapterId;
	private List<BookChapterModel> chapterModels = new ArrayList<>();
	private Gson json = new Gson();
	/**
	 * Counts successful network loads so the highlight is reapplied only after the first one.
	 */
	private int catalogLoadCount = 0;

	private LinearLayout change_order;
	private TextView tv_name;
	private TextView tv_sumChapter;
	private TextView tv_order;
	private TwinklingRefreshLayout refreshLayout;
	private ListView listView;

	private ListChapterAdapter listChapterAdapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The casts require the host to be ListContentsActivity; any other host throws
		// ClassCastException here.
		bookModel = ((ListContentsActivity) getActivity()).getBookModel();	//获取书籍信息
		chapterModels = ((ListContentsActivity) getActivity()).getChapterModels();
		type = ((ListContentsActivity) getActivity()).getType();
		if (null == bookModel) {
			ToastUtils.showToast(getActivity(), "数据错误");
		} else {
			if (!bookModel.isLocal()) {	//如果书籍不是本地的
				// Reads the single cached catalogue row keyed by the book id.
				bookChapterDB = SQLite.select()
						.from(BookChapterDB.class)
						.where(BookChapterDB_Table.BookId.eq(bookModel.getBookid()))
						.querySingle();
				if (null != bookChapterDB) {
					chapterModels = json.fromJson(bookChapterDB.getChapters(), new TypeToken<List<BookChapterModel>>() {
					}.getType());
					// getChapter() is an index into the catalog and must lie within it. chapterId
					// stays 0 without a cache.
					chapterId = chapterModels.get(bookModel.getChapter()).getChapterid();
				}
			} else if (bookModel.getChapter() < chapterModels.size()) {
				// The bounds check leaves chapterId at 0 when the saved index lies past the end of
				// the host's list.
				chapterId = chapterModels.get(bookModel.getChapter()).getChapterid();
			}
		}
		// The adapter gets whichever list was chosen above, so a cached catalogue wins over the
		// host's for non-local books.
		listChapterAdapter = new ListChapterAdapter(getActivity(), chapterModels);
		if (bookModel != null)
			listChapterAdapter.setSelectPosition(chapterId, bookModel.isRead());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		change_order = view.findViewById(R.id.list_change_order);
		tv_name = view.findViewById(R.id.list_name);
		tv_sumChapter = view.findViewById(R.id.list_sum_chapter);
		tv_order = view.findViewById(R.id.list_order_tv);
		refreshLayout = view.findViewById(R.id.list_twinklingRefreshLayout);
		listView = view.findViewById(R.id.list_listView);

		setView();
		setListener();
		return view;
	}

	private void setView() {
		// Only pull-to-refresh is used; load-more is turned off.
		refreshLayout.setEnableLoadmore(false);
		listView.setAdapter(listChapterAdapter);

		if (bookModel != null) {
			if (bookModel.isLocal()) {
				tv_name.setText("本地书籍");
				tv_sumChapter.setText("");
			} else {
				tv_name.setText(bookModel.getBookname());
				if (chapterModels.size() > 0) {
					tv_sumChapter.setText("共" + chapterModels.size() + "章");
				}
				// Starting the refresh invokes the listener below, so the catalogue is fetched or
				// read from the cache as soon as the view opens.
				refreshLayout.startRefresh();
			}
		} else {
			tv_name.setText("暂无数据");
		}
	}

	private void setListener() {
		change_order.setOnClickListener(this);
		listChapterAdapter.setListChapterListener(new ListChapterAdapter.ListChapterListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (chapterModels.size() > 0 && bookModel != null) {
					// chapterModels is in the displayed order, so the displayed position picks the
					// tapped chapter directly.
					bookChapterModel = chapterModels.get(position);

					// Convert back to the ascending index: with 10 chapters reversed, row 0 saves
					// chapter 9.
					if (!isOrder)
						position = chapterModels.size() - 1 - position;

					// The saved chapter index is always in ascending order.
					bookModel.setChapter(position);
					if (type == 0) {    //打开阅读页
						// The reader opens at the first page of the chosen chapter.
						bookModel.setPageNum(0);
						Intent intent = new Intent(getActivity(), ReadActivity.class);
						intent.putExtra("bookChapterModel", bookChapterModel);
						intent.putExtra("bookModel", bookModel);
						getActivity().startActivity(intent);

						// finish is wrapped so that any exception there is only printed after the
						// reader has been started.
						try {
							getActivity().finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// The event carries the ascending chapter index; the host closes without
						// opening the reader.
						EventBus.getDefault().post(new ListContentEvent(position, 0));
						try {
							getActivity().finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				super.onRefresh(refreshLayout);
				isRefresh = true;
				// Local books have no remote catalog, so the spinner just stops. Without a book,
				// getListModel (or the missing cache offline) stops it.
				if (bookModel != null && bookModel.isLocal()) {	//本地书籍 不需要请求目录
					refreshLayout.finishRefreshing();
				} else {
					if (!MyApplication.isNet) {
						if (bookChapterDB == null) {
							refreshLayout.finishRefreshing();
						} else {
							chapterModels = json.fromJson(bookChapterDB.getChapters(), new TypeToken<List<BookChapterModel>>() {
							}.getType());
							// The list shared with the reader is set before any reversal, and
							// setOrder reverses a copy, so it stays ascending.
							MyApplication.nowChapters = chapterModels;
							listChapterAdapter.setData(chapterModels);
							listChapterAdapter.notifyDataSetChanged();
							// A fresh catalogue is ascending; the chosen order is kept.
							if (!isOrder) {
								isOrder = true;
								setOrder();
							}

							if (chapterModels.size() > 0)
								tv_sumChapter.setText("共" + chapterModels.size() + "章");
							refreshLayout.finishRefreshing();
						}
					} else {
						getListModel();
					}
				}
			}

			@Override
			public void onFinishRefresh() {
				super.onFinishRefresh();
				isRefresh = false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.list_change_order:
				// Empty catalogues cannot be reordered and the label is left unchanged.
				if (chapterModels.size() == 0)
					return;

				// The label changes only when setOrder reports that it reversed the list.
				if (isOrder) {//是正序 现在转换为倒序
					if (setOrder()) {
						tv_order.setText("正序");
					}
				} else {//是倒序 现在转换为正序
					if (setOrder()) {
						tv_order.setText("倒序");
					}
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is opened here and closed in onPause, keyed by the class name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * Response callbacks call this off the main thread, so the layout change is posted to the UI
	 * thread; a start request is skipped while a refresh is running, and any exception while
	 * posting is only printed.
	 */
	private void setRefresh(final boolean isstart) {
		try {
			if (refreshLayout != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isstart && isRefresh == false)
							refreshLayout.startRefresh();
						else
							refreshLayout.finishRefreshing();
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles isOrder and returns true when a list exists; returns false, changing nothing, only
	 * when chapterModels is null.
	 */
	private boolean setOrder() {
		if (chapterModels != null) {
			// A reversed copy is shown, so list indices match the displayed rows while the list
			// shared through MyApplication.nowChapters keeps the reader's ascending order.
			chapterModels = new ArrayList<>(chapterModels);
			Collections.reverse(chapterModels);  // 倒置集合
			listChapterAdapter.setData(chapterModels);
			listChapterAdapter.notifyDataSetChanged();
			if (isOrder) {
				isOrder = false;
			} else {
				isOrder = true;
			}
			return true;
		}
		return false;
	}

	//请求目录列表
	private void getListModel() {
		if (bookModel != null) {
			final Gson json = new Gson();
			try {
				new HttpClient(new HTTPResponseHandler() {

					@Override
					public void handleResult(String jsonStr) throws UnknownHostException, JsonSyntaxException {
						MsgResult result = new MsgResult();
						try {
							result = json.fromJson(jsonStr, MsgResult.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// State 200 means success; any other state shows a failure toast and stops
						// the spinner.
						if (result.getState() == 200) {
							// The data is serialised and parsed again with a TypeToken to get a
							// typed List<BookChapterModel>.
							chapterModels = json.fromJson(json.toJson(result.getData()), new TypeToken<List<BookChapterModel>>() {
							}.getType());
							// An empty catalogue stops the spinner and keeps the adapter's old
							// data.
							if (chapterModels.size() == 0) {
								ToastUtils.showToast(getActivity(), "获取目录为空");
								setRefresh(false);
							} else {
								MyApplication.nowChapters = chapterModels;
								// As in onCreate, the saved chapter index must be valid for the
								// newly loaded list.
								chapterId = chapterModels.get(bookModel.getChapter()).getChapterid();
								// A detached fragment has no activity to post the update to, so
								// the response is dropped.
								if (getActivity() == null) {
									return;
								}
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshLayout.finishRefreshing();
										listChapterAdapter.setData(chapterModels);
										listChapterAdapter.notifyDataSetChanged();
										if (!isOrder) {
											isOrder = true;
											setOrder();
										}
										if (chapterModels.size() > 0)
											tv_sumChapter.setText("共" + chapterModels.size() + "章");
										// The highlight is set only after the first successful
										// load; later refreshes keep whatever row the adapter
										// already shows.
										if (catalogLoadCount == 0) {
											catalogLoadCount++;
											if (bookModel != null)
												listChapterAdapter.setSelectPosition(chapterId, bookModel.isRead());
										}
									}
								});
							}
						} else {
							ToastUtils.showToast(getActivity(), "获取目录失败");
							setRefresh(false);
						}
					}

					// Each failure callback just stops the spinner; the existing list stays on
					// screen.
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
				}).okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_CHAPTER, "bookid", String.valueOf(bookModel.getBookid()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no book there is nothing to request, so the spinner is stopped and a no-data
			// toast shown.
			refreshLayout.finishRefreshing();
			ToastUtils.showToast(getActivity(), "暂无数据");
		}
	}
}
