/*
 * Bottom-sheet dialog that lists, page by page, the comments of the book open in ReadActivity,
 * with pull-to-refresh and load-more. onCreateView starts a refresh, which requests page 1;
 * load-more requests page + 1. getComment posts to the comment endpoint, parses the reply, adds
 * its rows to floorComments and updates the adapter on the UI thread. page and sumPage hold the
 * last page loaded and the server's page count, and stop further requests once they match. Taps on
 * the bottom bar or on a comment open CommentInputDialogFragment and post a CommentEvent whose
 * first argument is 1, 2 or 3 by where the tap came from.
 */
package com.calrerel.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.event.CommentEvent;
import com.calrerel.event.StatusBarEvent;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.comment.CommentMsg;
import com.calrerel.model.comment.CommentPage;
import com.calrerel.model.comment.CommentResultMsg;
import com.calrerel.model.comment.FloorComment;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.adapter.comment.ReadCommentAdapter;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReadCommentDialogFragment extends DialogFragment implements View.OnClickListener {

    private LinearLayoutManager linearLayoutManager;
    private ReadCommentAdapter readCommentAdapter;
    private LinearLayout bottom_linear;
    /**
     * Each flag is true from its start callback until the matching finish callback; setRefresh and
     * setLoadMore read them so they never start a spinner that is already running.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private BookModel bookModel;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * 一页的数据模型
     */
    private List<FloorComment> floorComments = new ArrayList<>();

    /**
     * page is the last page loaded by a 200 reply; sumPage is the server's total page count, with
     * 0 meaning not yet known.
     */
    private int page = 1;
    private int sumPage = 0;
    private String content;
    private FloorComment floorComment;
    private int id = 0;

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);//取消标题
        bookModel = ((ReadActivity) getActivity()).getBookModel();
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The adapter is built over floorComments before any view exists; getComment later fills
        // that list and passes it to setData.
        readCommentAdapter = new ReadCommentAdapter(getActivity(), floorComments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_read_comment, container);
        refreshLayout = view.findViewById(R.id.comment_refreshLayout);
        recyclerView = view.findViewById(R.id.comment_recyclerView);
        bottom_linear = view.findViewById(R.id.comment_bottom_linearLayout);
        setView();
        setListener();
        // Starting the refresh here fires onRefresh, so page 1 loads as soon as the dialog opens.
        refreshLayout.startRefresh();
        return view;
    }

    private void setView() {
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(readCommentAdapter);
    }

    private void setListener() {
        readCommentAdapter.setCommentListener(new ReadCommentAdapter.OnCommentListener() {
            @Override
            public void onClickLinear(FloorComment commentOutData) {
                //点击底下的评论列表跳到二级评论对话框,第二个参数是为了传第一个评论的key值
                EventBus.getDefault().post(new CommentEvent(2, commentOutData,
                        commentOutData.getPname(), commentOutData.getPuid()));
                // The event is posted before the input dialog is shown; the bottom-bar path in
                // onClick does the reverse.
                CommentInputDialogFragment commentFragment = new CommentInputDialogFragment();
                commentFragment.show(getFragmentManager(), "CommentInputDialogFragment");
            }

            @Override
            public void onClickListItem(FloorComment data, String key, String uid) {
                //点击某一条评论的回复按钮进行评论
                EventBus.getDefault().post(new CommentEvent(3, data, key, uid));
                //传递该评论的id给输入内容的界面
                CommentInputDialogFragment commentFragment = new CommentInputDialogFragment();
                commentFragment.show(getFragmentManager(), "CommentInputDialogFragment");
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                isRefresh = true;
                // Without network the spinner is closed at once and no request is made.
                if (!MyApplication.isNet) {
                    refreshLayout.finishRefreshing();
                    return;
                }
                if (bookModel != null) {
                    // Resetting sumPage to 0 switches off the last-page guard in getComment, so
                    // page 1 is always requested.
                    sumPage = 0;
                    getComment(1);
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
                    return;
                }
                if (bookModel != null) {
                    // Asks for the page after the last one loaded, e.g. page 2 after the first
                    // load.
                    getComment(page + 1);
                }
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
                isLoadMore = false;
            }
        });
        bottom_linear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_bottom_linearLayout:
                //如果直接对书评进行评论，则CommentEvent中的key值就为空
                CommentInputDialogFragment commentFragment = new CommentInputDialogFragment();
                commentFragment.show(getFragmentManager(), "CommentInputDialogFragment");
                //需要使用事件传到输入评论界面
                EventBus.getDefault().post(new CommentEvent(1, null, "", ""));
                break;
        }
    }

    /**
     * start true starts a refresh only when none is running; false always finishes it.
     * getActivity() is null once the fragment is detached, and the resulting NullPointerException
     * is caught and printed.
     */
    private void setRefresh(final boolean start) {
        if (refreshLayout != null) {
            try {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as setRefresh, applied to the load-more spinner and the isLoadMore flag.
     */
    private void setLoadMore(final boolean start) {
        if (refreshLayout != null) {
            try {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getComment(final int pageNum) {
        final Gson json = new Gson();
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    // If parsing throws, this default object stays in place and its state decides
                    // the branch below.
                    CommentResultMsg commentResultMsg = new CommentResultMsg();
                    try {
                        commentResultMsg = json.fromJson(result, CommentResultMsg.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only state 200 touches the list and the adapter; any other state only ends
                    // the spinner.
                    if (commentResultMsg.getState() == 200) {
                        CommentMsg commentMsg = commentResultMsg.getData();
                        CommentPage commentPage = commentMsg.getData();//全部评论数据
                        // sumPage is overwritten by every successful reply, so a changed page
                        // count on the server takes effect on the next load.
                        sumPage = commentPage.getPagenum();
                        // Keeps the page just loaded, so load-more asks for the next one and the
                        // last-page check compares against it.
                        page = pageNum;
                        // The list is serialized and parsed again with a TypeToken so each element
                        // becomes a FloorComment, whatever type getList returns.
                        final List<FloorComment> commentOuts = json.fromJson(json.toJson(commentMsg.getList()),
                                new TypeToken<List<FloorComment>>() {
                                }.getType());
                        final int length = commentOuts.size();
                        //将数据分离，设置好对应的数据

                        // Page 1 empties the collected list; every page is then added to it.
                        if (floorComments != null && pageNum == 1 && floorComments.size() > 0) {
                            floorComments.clear();
                        }
                        // E.g. page 1 with 6 rows then page 2 with 6 rows leaves 12 rows; a later
                        // refresh back to page 1 leaves only that page's rows.
                        if (floorComments != null) {
                            floorComments.addAll(commentOuts);
                        }
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.finishRefreshing();
                                    refreshLayout.finishLoadmore();
                                    readCommentAdapter.setData(floorComments);
                                    // Page 1 redraws the whole list; a later page notifies length
                                    // items starting at page * 6 + length, so page 2 returning 6
                                    // rows notifies positions 18 to 23.
                                    if (page == 1) {
                                        readCommentAdapter.notifyDataSetChanged();
                                    } else {
                                        readCommentAdapter.notifyItemRangeChanged(page * 6 + length, length);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-200 state, as well as a timeout, connection error or unknown
                        // failure, only closes both spinners; page and the list stay as they were.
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
            // The guard is checked before sending: once a reply has set sumPage equal to page,
            // e.g. 3 of 3, load-more only closes the spinners and toasts instead of posting.
            if (sumPage != 0 && sumPage == page) {
                setRefresh(false);
                setLoadMore(false);
                ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.last_page));
            } else {
                // bookid and the requested page number are sent as key/value pairs; page itself
                // changes only when a 200 reply arrives.
                httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_COMMENT,
                        "bookid", bookModel.getBookid(), "page", String.valueOf(pageNum), "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both spinners are finished and the paging state is zeroed, so a new instance starts from
        // a clean state; refreshLayout must have been set by onCreateView.
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
        bookModel = null;
        page = 0;
        sumPage = 0;
        EventBus.getDefault().post(new StatusBarEvent(true));//改变状态栏颜色
    }
}
