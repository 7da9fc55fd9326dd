/*
 * Shows one book's details and loads, from the server, its chapter list, a "guess you like" page
 * and a same-sort page that fill two three-column grids. onCreate wires views and adapters and
 * fires the three requests, and each onResume calls updateActivity to fill the header, the blurred
 * background and the shelf state from the BookShelfDB table. Tapping a grid item replaces
 * bookModel, redraws the header and refetches chapters, while the two change buttons page through
 * their own lists. Reply handlers post adapter updates through runOnUiThread. The chapter list
 * reaches ListContentsActivity through MyApplication.nowChapters, and one native express ad is
 * loaded into the container view.
 */
package com.calrerel.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.event.ShelfIntoEvent;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.MsgResult;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.ranking.RankingMsgResult;
import com.calrerel.model.ranking.RankingPageModel;
import com.calrerel.ui.adapter.bookDetail.LikeAdapter;
import com.calrerel.ui.adapter.bookDetail.SameAdapter;
import com.calrerel.ui.view.MyScrollView;
import com.calrerel.ui.view.RoundImageView;
import com.calrerel.utils.AnimationUtils;
import com.calrerel.utils.ScreenUtils;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.lcodecore.extextview.ExpandTextView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.umeng.analytics.MobclickAgent;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener for the header buttons and as the ad listener passed to
 * NativeExpressAD in setView.
 */
public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {

    private MyScrollView scrollView;
    private LinearLayout lookList, into_bookshelf, now_read;
    private RelativeLayout back_relative;
    private ImageButton imageBtn_back;
    private ImageView iv_background;
    private RoundImageView iv_book;
    private TextView tv_name, tv_author, tv_new_chapter, tv_into_shelf, tv_type;//分类
    private ImageView iv_into_shelf, iv_change1, iv_change2;
    private LinearLayout change1, change2;
    private ExpandTextView expandTextView;
    private RecyclerView like_recyclerView, same_recyclerView;
    private GridLayoutManager gridLayoutManager, gridLayoutManager2;
    private LikeAdapter likeAdapter;
    private SameAdapter sameAdapter;
    private List<BookModel> likeList = new ArrayList<>();//猜你喜欢数据
    private List<BookModel> sameList = new ArrayList<>();//同类小说数据
    private List<BookChapterModel> bookChapters = new ArrayList<>();//章节数据
    /**
     * The book on screen. A grid tap replaces it, and updateActivity overwrites it in place when
     * the book has a shelf row. Every request method and click handler returns early while it is
     * null.
     */
    private BookModel bookModel;

    /**
     * Written by the background thread in setImageBackground and read by the runnable that thread
     * posts to the UI thread.
     */
    private Bitmap bitmap;

    //广告
    private NativeExpressAD nativeExpressAD;
    /**
     * The ad view currently shown, kept so it can be destroyed when a new ad arrives or the
     * activity ends.
     */
    private NativeExpressADView nativeExpressADView;
    private ViewGroup adContainer;

    /**
     * Page sent with the like request. It starts at a random value from 0 to 39, and the change
     * button then keeps it within 20..40.
     */
    private int pageNum = new Random().nextInt(40);
    /**
     * Next same-sort page to request. onCreate requests page 1 and leaves this at 2.
     */
    private int sameNum = 1;
    /**
     * Last page reported by the latest same-sort reply. It stays 0 until a reply arrives, which
     * makes the change button restart at page 1.
     */
    private int sumPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        ImmersionBar.with(this).init();
        // May be null if the extra is missing. The request methods then return at once and
        // updateActivity leaves the views unfilled.
        bookModel = getIntent().getParcelableExtra("bookModel");
        // The adapters must exist before setView attaches them and setListener registers item
        // callbacks on them.
        initData();//初始化控件数据
        initView();//初始化控件
        setView();//设置视图
        setListener();//设置监听
        // The header is not filled here; onResume runs after onCreate and calls updateActivity.
        getListModel();//获取章节列表
        getLikeModel();//获取猜你喜欢
        // The post-increment requests page 1 and leaves sameNum at 2 for the first change click.
        getSameModel(sameNum++);//获取同类小说
    }

    private void initData() {
        // Two managers are needed because a LayoutManager can be attached to only one
        // RecyclerView.
        gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        gridLayoutManager2 = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        // The adapters start with the empty list fields; later replies give them new lists through
        // setData.
        likeAdapter = new LikeAdapter(this, likeList);
        sameAdapter = new SameAdapter(this, sameList);
    }

    private void initView() {
        scrollView = findViewById(R.id.book_detail_scrollView);
        back_relative = findViewById(R.id.book_detail_back_relativeLayout);
        lookList = findViewById(R.id.book_detail_lookList);
        into_bookshelf = findViewById(R.id.book_detail_into_bookshelf);
        now_read = findViewById(R.id.book_detail_now_read);
        imageBtn_back = findViewById(R.id.book_detail_back);
        iv_background = findViewById(R.id.book_detail_background);
        iv_book = findViewById(R.id.book_detail_iv);
        tv_name = findViewById(R.id.book_detail_name);
        tv_author = findViewById(R.id.book_detail_author);
        tv_type = findViewById(R.id.book_detail_type);
        expandTextView = findViewById(R.id.book_detail_text_view);
        tv_new_chapter = findViewById(R.id.book_detail_new_chapter);
        tv_into_shelf = findViewById(R.id.book_detail_into_bookshelf_tv);
        iv_into_shelf = findViewById(R.id.book_detail_into_bookshelf_iv);
        change1 = findViewById(R.id.book_detail_recommend1_change);
        iv_change1 = findViewById(R.id.book_detail_recommend1_change_iv);
        change2 = findViewById(R.id.book_detail_recommend2_change);
        iv_change2 = findViewById(R.id.book_detail_recommend2_change_iv);
        like_recyclerView = findViewById(R.id.book_detail_like_recyclerView);
        same_recyclerView = findViewById(R.id.book_detail_same_recyclerView);
        //广告
        adContainer = findViewById(R.id.container);
    }

    private void setView() {
        like_recyclerView.setLayoutManager(gridLayoutManager);
        like_recyclerView.setAdapter(likeAdapter);
        same_recyclerView.setLayoutManager(gridLayoutManager2);
        same_recyclerView.setAdapter(sameAdapter);
        // This activity receives onADLoaded or onNoAD. loadAD(1) asks for one ad, so onADLoaded
        // reads only the first element.
        nativeExpressAD = new NativeExpressAD(this, getMyADSize(), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", this);
        nativeExpressAD.loadAD(1);
    }

    /**
     * Fills the header from bookModel and sets the shelf button state. It runs on every resume and
     * after each grid tap, so repeated calls must give the same result.
     */
    private void updateActivity() {
        if (bookModel != null) {
            // indexOf relies on BookModel.equals to find a matching entry in the in-memory shelf
            // list.
            int index = MyApplication.bookShelfModels.indexOf(bookModel);
            if (index != -1) {
                bookModel.setInShelf(true);
            }
            // A cover path that begins with "img" is joined to Msgs.IMG and any other path to
            // Msgs.IMAGE. setImageBackground repeats the same rule for the background.
            if (bookModel.getImage().startsWith("img")) {
                Glide.with(this).load(Msgs.IMG + bookModel.getImage()).error(R.drawable.book_empty).into(iv_book);
            } else {
                Glide.with(this).load(Msgs.IMAGE + bookModel.getImage()).error(R.drawable.book_empty).into(iv_book);
            }
            setImageBackground();//设置背景
            tv_name.setText(bookModel.getBookname());
            tv_author.setText(bookModel.getAutor());
            // Status 0 shows as finished and 1 as serializing; any other value leaves the status
            // empty, so a type "X" then displays as "X | ".
            String status = "";
            if (bookModel.getStatus() == 0) {
                status = "已完结";
            } else if (bookModel.getStatus() == 1) {
                status = "连载";
            }
            if (bookModel.getType() == null) {
                tv_type.setText(status);
            } else {
                tv_type.setText(bookModel.getType() + " | " + status);
            }
            tv_new_chapter.setText(bookModel.getLastchapter());
            expandTextView.setText(bookModel.getIntroduction());
            // The database row, not the in-memory list, decides the button text. A row found here
            // also replaces the model's fields with the stored ones.
            BookShelfDB bookShelfModel = SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(bookModel.getBookid())).querySingle();
            if (bookShelfModel != null) {
                iv_into_shelf.setVisibility(View.GONE);
                tv_into_shelf.setText("已在书架");
                // Copies the stored reading progress and metadata onto the same object, which the
                // chapter list and reader screens later receive.
                bookModel = getBookShelfModel(bookModel);
                bookModel.setInShelf(true);
            } else {
                // With no row, the add icon is shown again. This matters when a grid tap switches
                // from a shelved book to an unshelved one.
                iv_into_shelf.setVisibility(View.VISIBLE);
                tv_into_shelf.setText("加入书架");
            }
        }
    }

    private ADSize getMyADSize() {
        // Full screen width, with the height decided by the ad SDK.
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    private void setListener() {
        imageBtn_back.setOnClickListener(this);
        lookList.setOnClickListener(this);
        into_bookshelf.setOnClickListener(this);
        now_read.setOnClickListener(this);
        change1.setOnClickListener(this);
        change2.setOnClickListener(this);
        // A tap in either grid swaps in a new book and refreshes its header and chapters, but it
        // does not reload the like or same-sort lists.
        likeAdapter.setAdapterListener(new LikeAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view) {
                if (likeList.size() > 0) {
                    expandTextView.setCollapsed(false);
                    // The tapped view's adapter position indexes likeList, the same list object
                    // last handed to likeAdapter.setData.
                    bookModel = likeList.get(like_recyclerView.getChildAdapterPosition(view));
                    updateActivity();
                    // The chapters must be fetched again because the current list belongs to the
                    // previous book.
                    getListModel();
                }
            }
        });
        sameAdapter.setAdapterListener(new SameAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view) {
                if (sameList.size() > 0) {
                    expandTextView.setCollapsed(false);
                    bookModel = sameList.get(same_recyclerView.getChildAdapterPosition(view));
                    updateActivity();
                    getListModel();
                }
            }
        });
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScrolled(int size) {
                // The scroll amount goes through dpToPx and the result is compared with 15. Above
                // that the top bar turns gray; otherwise it stays transparent.
                int dp = ScreenUtils.dpToPx(size);
                if (dp > 15) {
                    back_relative.setBackgroundColor(getResources().getColor(R.color.gray_2D));
                } else {
                    back_relative.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_detail_back:
                finish();
                break;
            case R.id.book_detail_into_bookshelf:
                // Adding is one-way here: once the book is flagged in-shelf, further taps are
                // ignored.
                if (bookModel == null) return;
                if (bookModel.isInShelf()) return;
                bookModel.setInShelf(true);
                iv_into_shelf.setVisibility(View.GONE);
                tv_into_shelf.setText("已在书架");
                // Nothing is written to the database or the shelf list here; the event carries the
                // model to its subscribers, and only the flag and the button change locally.
                EventBus.getDefault().post(new ShelfIntoEvent(true, bookModel));
                break;
            case R.id.book_detail_lookList:
                if (bookModel == null) return;
                Intent intent = new Intent(this, ListContentsActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("bookModel", bookModel);
                // The chapters travel through a static field rather than the Intent. If the fetch
                // has not returned yet, an empty list is passed.
                MyApplication.nowChapters = bookChapters;
                startActivity(intent);
                break;
            case R.id.book_detail_now_read:
                if (bookModel == null) return;
                Intent intent1 = new Intent(this, ReadActivity.class);
                intent1.putExtra("bookModel", bookModel);
                startActivity(intent1);
                break;
            case R.id.book_detail_recommend1_change:
                if (bookModel == null) return;
                iv_change1.startAnimation(AnimationUtils.rotateAnim(360));
                // Cycles from 20 to 40. From 39 the next click requests 40 and the click after
                // that 20, and a starting value of 7 becomes 8, which is below 20, so 20 is
                // requested.
                pageNum++;
                if (pageNum > 40 || pageNum < 20)
                    pageNum = 20;
                getLikeModel();
                break;
            case R.id.book_detail_recommend2_change:
                if (bookModel == null) return;
                iv_change2.startAnimation(AnimationUtils.rotateAnim(360));
                // Wraps back to page 1 past the last page. With sumPage 3, clicks request pages 2,
                // 3, 1, then 2 again.
                if (sumPage == 0)
                    sameNum = 1;
                else if (sameNum > sumPage)
                    sameNum = 1;
                // Requests the chosen page, then advances so the next click asks for the following
                // one.
                getSameModel(sameNum);
                sameNum++;
                break;
        }
    }

    //广告回调
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // The previous ad view is destroyed and the container emptied before the new ad is added,
        // so old and new ads are not shown together.
        if (nativeExpressADView != null)
            nativeExpressADView.destroy();
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        // Only index 0 is used because loadAD asked for one ad.
        nativeExpressADView = adList.get(0);
        adContainer.addView(nativeExpressADView);
        nativeExpressADView.render();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // Closing hides the container; a later onADLoaded makes it visible again.
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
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
        ToastUtils.showToast(this, String.format(adError.getErrorMsg()));
    }

    /**
     * Overwrites the passed model's fields with its BookShelfDB row and returns the same object.
     * Its caller in updateActivity runs it only after finding that row, so the query here returns
     * a row on that path.
     */
    private BookModel getBookShelfModel(BookModel bookModel) {
        BookShelfDB bookShelfDB = SQLite.select().from(BookShelfDB.class).where(BookShelfDB_Table.bookId.eq(bookModel.getBookid())).querySingle();
        bookModel.setBookid(bookShelfDB.getBookId());
        bookModel.setAutor(bookShelfDB.getAuthor());
        bookModel.setBookname(bookShelfDB.getBookName());
        bookModel.setChapter(bookShelfDB.getChapter());
        bookModel.setPageNum(bookShelfDB.getPageNum());
        bookModel.setRead(bookShelfDB.isRead());
        bookModel.setIntroduction(bookShelfDB.getIntroduction());
        // The stored url becomes the image path, so the cover prefix rule in updateActivity
        // applies to the stored value.
        bookModel.setImage(bookShelfDB.getUrl());
        bookModel.setLastchapter(bookShelfDB.getLastChapter());
        bookModel.setType(bookShelfDB.getType());
        bookModel.setSortid(bookShelfDB.getSortId());
        bookModel.setStatus(bookShelfDB.getStatus());
        bookModel.setLasttime(bookShelfDB.getLastTime());
        bookModel.setLastReadTime(bookShelfDB.getLastReadTime());
        bookModel.setLastReadChapter(bookShelfDB.getLastReadChapter());
        bookModel.setRead(bookShelfDB.isRead());
        return bookModel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can time this screen.
        MobclickAgent.onResume(this);
        // Runs on every resume, so the shelf state and stored progress are read again after
        // returning from the reader or the chapter list.
        updateActivity();
        if (MyApplication.isNight) {
            StatusBarUtil.setBackground(this, 0.6f);
        } else {
            StatusBarUtil.setBackground(this, 1.0f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Posts the page number pageNum to the like endpoint. No book field is sent, so the result
     * does not depend on which book is shown.
     */
    private void getLikeModel() {
        if (bookModel == null) return;
        if (!MyApplication.isNet) return;
        Gson gson = new Gson();
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    // If parsing throws, the default-constructed result remains and its state
                    // decides whether anything is applied.
                    RankingMsgResult rankingMsgResult = new RankingMsgResult();
                    try {
                        rankingMsgResult = gson.fromJson(result, RankingMsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (rankingMsgResult.getState() == 200) {
                        RankingPageModel rankingPageModel = rankingMsgResult.getData();
                        // Converts the page's untyped data back to JSON and parses it again to get
                        // typed BookModel objects.
                        likeList = gson.fromJson(gson.toJson(rankingPageModel.getData()), new TypeToken<List<BookModel>>() {
                        }.getType());
                        // Adapter changes must happen on the UI thread, so the new list is handed
                        // over there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                likeAdapter.setData(likeList);
                                likeAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void timeoutException() {

                }

                @Override
                public void connectError() {

                }

                @Override
                public void unKnown() {

                }
            });
            // Each change click starts a new request, and replies are applied as they arrive, so
            // the last reply to arrive sets the grid.
            httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_LIKE, "page", String.valueOf(pageNum));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the given page of books of the same sort id, for the second grid.
     */
    private void getSameModel(int page) {
        if (bookModel == null) return;
        if (!MyApplication.isNet) return;
        Gson gson = new Gson();
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    RankingMsgResult rankingMsgResult = new RankingMsgResult();
                    try {
                        rankingMsgResult = gson.fromJson(result, RankingMsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (rankingMsgResult.getState() == 200) {
                        RankingPageModel rankingPageModel = rankingMsgResult.getData();
                        // Also stops when the reply carries no data object, leaving sumPage and
                        // the grid unchanged.
                        if (rankingPageModel == null) return;
                        // Saved for the change button's wraparound check.
                        sumPage = rankingPageModel.getLast_page();
                        sameList = gson.fromJson(gson.toJson(rankingPageModel.getData()), new TypeToken<List<BookModel>>() {
                        }.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sameAdapter.setData(sameList);
                                sameAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                @Override
                public void timeoutException() {

                }

                @Override
                public void connectError() {

                }

                @Override
                public void unKnown() {

                }
            });
            System.out.println(bookModel.getSortid());
            // The sort id is read when the request is made, so after a grid tap the change button
            // pages through the new book's sort.
            httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_SAME, "type", bookModel.getSortid(), "page", String.valueOf(page), "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getListModel() {
        // The previous book's chapters are dropped, so the list stays empty until this book's arrive.
        bookChapters = new ArrayList<>();
        // Local books get no server request, and neither does any book while MyApplication.isNet
        // is false; both keep the empty list.
        if (bookModel == null || !MyApplication.isNet || bookModel.isLocal()) return;
        Gson gson = new Gson();
        // Captured so the reply can be matched against the book on screen when it arrives.
        final BookModel requested = bookModel;
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    MsgResult msgResult = new MsgResult();
                    try {
                        msgResult = gson.fromJson(result, MsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A reply that comes after the user has switched to another book is dropped.
                    if (msgResult.getState() == 200 && requested == bookModel) {
                        // The same JSON round trip as in the other handlers, typed here as
                        // BookChapterModel.
                        bookChapters = gson.fromJson(gson.toJson(msgResult.getData()), new TypeToken<List<BookChapterModel>>() {
                        }.getType());
                    }
                }

                @Override
                public void timeoutException() {

                }

                @Override
                public void connectError() {

                }

                @Override
                public void unKnown() {

                }
            });
            httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_CHAPTER, "bookid", String.valueOf(bookModel.getBookid()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last loaded ad view when the screen is destroyed.
        if (nativeExpressADView != null)
            nativeExpressADView.destroy();
    }

    //设置背景图片
    private void setImageBackground() {
        // Glide's submit().get() blocks, so the load runs on a new thread and the blurred result
        // is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bookModel.getImage().startsWith("img")) {
                        bitmap = Glide.with(BookDetailActivity.this).asBitmap().load(Msgs.IMG + bookModel.getImage()).error(R.drawable.book_empty).submit().get();
                    } else {
                        bitmap = Glide.with(BookDetailActivity.this).asBitmap().load(Msgs.IMAGE + bookModel.getImage()).error(R.drawable.book_empty).submit().get();
                    }
                    if (bitmap != null)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Radius 20 lies within the 0 to 25 range that ScriptIntrinsicBlur
                                // accepts.
                                iv_background.setImageBitmap(blurBitmap(bitmap, 20));
                            }
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //模糊图片
    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
        //宽度和高度按0.4的比例缩小后再模糊
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.4F), Math.round(bitmap.getHeight() * 0.4F), false);
        // Built from the scaled bitmap so the output allocation gets the same dimensions. A
        // 200x300 cover becomes 80x120.
        Bitmap outBitmap = Bitmap.createBitmap(scaleBitmap);

        // A new RenderScript context is created on each call.
        RenderScript rs = RenderScript.create(this);

        // U8_4 is the element type for four 8-bit channels per pixel.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation allIn = Allocation.createFromBitmap(rs, scaleBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        blurScript.setRadius(radius);

        // The blur reads allIn and writes allOut, and copyTo then moves the pixels into outBitmap,
        // which is returned at 40% of the original size.
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(outBitmap);

        return outBitmap;
    }
}
