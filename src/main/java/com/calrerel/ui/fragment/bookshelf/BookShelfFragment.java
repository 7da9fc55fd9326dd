/*
 * Shows the user's bookshelf. Rows from the local BookShelfDB table are rebuilt into the shared
 * MyApplication.bookShelfModels list, sorted by last read time or last update time, and drawn in
 * either a three-column cover grid or a vertical list, chosen by MyApplication.bookShelfModeList.
 * A pull-to-refresh, started once when the view is created, asks the server about updates to the
 * shelf books, writes newer update times and chapters back to the database, then posts
 * ShelfRefreshEvent so the list reloads from the database; the same refresh reloads the banner and
 * requests native express ads. When the shelf is empty, a recommendation list is fetched instead.
 * Ads are placed at every fifth item through a view-to-position map handed to the active adapter.
 * EventBus registration in onCreate and removal in onDestroy bracket the two subscribers that keep
 * the shelf in step with other screens.
 */
package com.calrerel.ui.fragment.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.db.BookShelfDB;
import com.calrerel.db.BookShelfDB_Table;
import com.calrerel.event.ShelfIntoEvent;
import com.calrerel.event.ShelfRefreshEvent;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.MsgResult;
import com.calrerel.http.Msgs;
import com.calrerel.model.banner.BannerModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.BookDetailActivity;
import com.calrerel.ui.activity.BookShelfSetActivity;
import com.calrerel.ui.activity.LocalActivity;
import com.calrerel.ui.activity.MainActivity;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.activity.ReadHistoryActivity;
import com.calrerel.ui.activity.SearchActivity;
import com.calrerel.ui.adapter.bookshelf.BookShelListAdapter;
import com.calrerel.ui.adapter.bookshelf.BookShelfCoverAdapter;
import com.calrerel.ui.dialog.MoreSearchDialogFragment;
import com.calrerel.utils.StatusBarUtil;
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
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoaderInterface;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <pre>
 *     desc   : 书架页面
 * </pre>
 */

public class BookShelfFragment extends Fragment implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    /**
     * UI
     */
    private LinearLayout to_search;
    /**
     * Button that opens the "more" popup, which is anchored just below it.
     */
    private ImageButton menu_more;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView bookshelf_recyclerView;
    /**
     * Both layout managers are built once in initData; setRecyclerView swaps between them instead
     * of creating new ones on each mode change.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Both adapters are given the same MyApplication.bookShelfModels list, so sorting or reloading
     * that list affects whichever adapter is showing once it is notified.
     */
    private BookShelfCoverAdapter bookShelfCoverAdapter;
    private BookShelListAdapter bookShelListAdapter;
    private Banner banner;
    /**
     * 广告
     */
    private NativeExpressAD mADManager;
    /**
     * Number of ads requested, computed as item count / 5 + 1: for 12 books that is 12 / 5 + 1 = 3
     * ads.
     */
    private int adCount = 0;
    /**
     * Most recent ad views delivered by onADLoaded; onDestroy destroys each of them.
     */
    private List<NativeExpressADView> mAdViewList;
    /**
     * Maps each ad view to the item index where the adapter inserts it; indexes are multiples of 5
     * and stay below the list size.
     */
    private Map<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<>();
    /**
     * 书架更多页面
     */
    private PopupWindow morePopupWindow;
    /**
     * Views inside the popup; they are looked up again each time the popup is built, so they refer
     * to the latest popup only.
     */
    private LinearLayout change_mode, into_local, read_history, bookshelf_set, find_book;
    private ImageView change_mode_iv;
    private TextView change_mode_tv;
    /**
     * 标识是否正在刷新
     */
    private boolean isRefresh = false;

    /**
     * Update data returned by the server in getBookModel; the handler's what == 1 branch merges it
     * into the database.
     */
    private List<BookModel> bookModels = new ArrayList<>();
    /**
     * Parsed banner entries from getBanner; imagesUrl holds the full image addresses built from
     * them for the banner widget.
     */
    private List<BannerModel> bannerModels = new ArrayList<>();
    private List<String> imagesUrl = new ArrayList<>();
    /**
     * 推荐列表
     */
    private List<BookModel> bookModelRecommendList=new ArrayList<>();
    /**
     * handle
     */
    private Message message = new Message();
    /**
     * getBookModel calls handleMessage directly rather than sending the message, so this body runs
     * on whichever thread delivers the HTTP result, not through the handler's queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled: for each server book, find the matching non-local shelf
            // entry and, if it has changed, update its database row.
            if (msg.what == 1) {
                for (BookModel bookModel : bookModels) {
                    for (BookModel bookShelfModel : MyApplication.bookShelfModels) {
                        // Entries match on book id; local books are skipped even if an id happens
                        // to match.
                        if (bookShelfModel.getBookid() == bookModel.getBookid() && !bookShelfModel.isLocal()) {
                            // A row is updated when the server time is newer or the last chapter
                            // text differs. Stored time 100 and server time 120 triggers an
                            // update; equal times but a different chapter title also triggers one.
                            // isUpdate is set to true in both cases.
                            if (bookModel.getLasttime() > bookShelfModel.getLasttime() || !bookModel.getLastchapter().equals(bookShelfModel.getLastchapter())) {
                                SQLite.update(BookShelfDB.class)
                                        .set(BookShelfDB_Table.lastTime.eq(bookModel.getLasttime()), BookShelfDB_Table.lastChapter.eq(bookModel.getLastchapter()), BookShelfDB_Table.isUpdate.eq(true))
                                        .where(BookShelfDB_Table.bookId.eq(bookModel.getBookid()))
                                        .execute();
                            }
                            // Stops after the first matching shelf entry, so a duplicate id
                            // further down the shelf is not compared.
                            break;
                        }
                    }
                }
                // The updates above only touch the database; this event makes getRefresh rebuild
                // the in-memory shelf from the database, re-sort it and redraw it.
                EventBus.getDefault().post(new ShelfRefreshEvent(true));
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initData();
    }

    /**
     * Loads and sorts the shelf, then builds both layout managers and adapters. These must exist
     * before onCreateView, because setRecyclerView and setListener use them. A database failure is
     * printed and leaves the list as it was before the failing step.
     */
    private void initData() {
        try {
            setBookShelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setBookShelfSort();
        // Cover mode shows three books per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
        bookShelfCoverAdapter = new BookShelfCoverAdapter(getActivity(), MyApplication.bookShelfModels);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        bookShelListAdapter = new BookShelListAdapter(getActivity(), MyApplication.bookShelfModels);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the bookshelf layout, binds its views, allows pull-down refresh only, and
        // starts a refresh right away before attaching the adapter and listeners.
        View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        to_search = view.findViewById(R.id.bookshelf_to_search);
        menu_more = view.findViewById(R.id.bookshelf_more);
        banner = view.findViewById(R.id.bookshelf_banner);
        refreshLayout = view.findViewById(R.id.bookshelf_refreshLayout);
        bookshelf_recyclerView = view.findViewById(R.id.bookshelf_recyclerView);
        /**
         * 只允许下拉
         */
        refreshLayout.setEnableLoadmore(false);
        /**
         * 首次加载时下拉刷新
         */
        refreshLayout.startRefresh();
        // Attaches whichever adapter matches the saved display mode.
        setRecyclerView();
        setListener();
        return view;
    }

    /**
     * 设置RecyclerView
     */
    private void setRecyclerView() {
        // false selects the cover grid; true selects the text list.
        if (!MyApplication.bookShelfModeList) {
            bookshelf_recyclerView.setLayoutManager(gridLayoutManager);
            bookshelf_recyclerView.setAdapter(bookShelfCoverAdapter);
        } else {
            bookshelf_recyclerView.setLayoutManager(linearLayoutManager);
            bookshelf_recyclerView.setAdapter(bookShelListAdapter);
        }
    }

    /**
     * 监听
     */
    private void setListener() {
        to_search.setOnClickListener(this);
        menu_more.setOnClickListener(this);
        // Each refresh loads shelf updates and ads for a non-empty shelf, or recommendations for
        // an empty one, plus the banner. With no network it ends at once and loads nothing.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Marks a refresh in progress so setRefresh(true) does not restart the spinner;
                // onFinishRefresh clears it.
                isRefresh = true;
                /**
                 * 判断网络状况
                 */
                if (!MyApplication.isNet) {
                    refreshLayout.finishRefreshing();
                } else {
                    /**
                     * 判断是否存在书架书籍，则拉去信息
                     */
                    if (MyApplication.bookShelfModels.size() != 0) {
                        getBookModel();
                        /**
                         * 计算用户加载哪种模式书架显示广告
                         */
                        adCount = MyApplication.bookShelfModels.size() / 5 + 1;
                        ADSize adSize;
                        // Ad height is 125 in cover mode and 90 in list mode, so the ad fits the
                        // item style being shown.
                        if (!MyApplication.bookShelfModeList)
                            adSize = new ADSize(ADSize.FULL_WIDTH, 125);
                        else
                            adSize = new ADSize(ADSize.FULL_WIDTH, 90);
                        mADManager = new NativeExpressAD(getActivity(), adSize, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", BookShelfFragment.this);
                        mADManager.loadAD(adCount);
                    }
                    /**
                     * 用户无加入书架则加载推荐列表
                     */
                    if (MyApplication.bookShelfModels.size() == 0) {
                        getRecommendBookModel();
                    }
                    /**
                     * 刷新Banner
                     */
                    getBanner();
                }
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                isRefresh = false;
            }
        });
        /**
         * 设置监听
         */
        bookShelfCoverAdapter.setOnItemClickListener(new BookShelfCoverAdapter.OnCoverItemClickListener() {
            // Tapping the header of a cover item opens the book's detail page; a null model is
            // ignored.
            @Override
            public void onHeadClick(BookModel bookModel) {
                if (bookModel != null) {
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("bookModel", bookModel);
                    startActivity(intent);
                }
            }

            // Tapping a shelf book opens the reader with that model passed under the "bookModel"
            // extra.
            @Override
            public void onItemClick(View v, BookModel bookModel) {
                Intent intent = new Intent(getActivity(), ReadActivity.class);
                intent.putExtra("bookModel", bookModel);
                startActivity(intent);
            }

            // The footer switches the host to tab 1 by calling its tab callbacks in select,
            // reselect, unselect order; this requires the host activity to be a MainActivity,
            // otherwise the cast throws.
            @Override
            public void onFootClick() {
                ((MainActivity) getActivity()).onTabSelected(1);
                ((MainActivity) getActivity()).onTabReselected(1);
                ((MainActivity) getActivity()).onTabUnselected(1);
            }
        });
        // The list adapter gets the same three actions as the cover adapter, so both display modes
        // behave alike.
        bookShelListAdapter.setOnItemClickListener(new BookShelListAdapter.OnCoverItemClickListener() {
            @Override
            public void onHeadClick(BookModel bookModel) {
                if (bookModel != null) {
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    intent.putExtra("bookModel", bookModel);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(View v, BookModel bookModel) {
                Intent intent = new Intent(getActivity(), ReadActivity.class);
                intent.putExtra("bookModel", bookModel);
                startActivity(intent);
            }

            @Override
            public void onFootClick() {
                ((MainActivity) getActivity()).onTabSelected(1);
                ((MainActivity) getActivity()).onTabReselected(1);
                ((MainActivity) getActivity()).onTabUnselected(1);
            }
        });
    }

    /**
     * Single click handler for the search bar, the more button and every popup item. Each popup
     * action closes the popup first.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bookshelf_to_search:
                intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.bookshelf_more:
                setPopupWindow(menu_more);
                break;
            // Switching mode refetches data for the current shelf state (updates if books exist,
            // recommendations if not), flips the mode flag, stores it and swaps the adapter.
            case R.id.bookshelf_more_change_mode:
                setMorePopupWindowDismiss();
                /**
                 * 切换模式
                 */
                if (MyApplication.bookShelfModels.size() != 0) {
                    getBookModel();
                }

                if (MyApplication.bookShelfModels.size() == 0) {
                    getRecommendBookModel();
                }
                if (!MyApplication.bookShelfModeList) {
                    MyApplication.bookShelfModeList = true;
                    // The mode is saved under the boolean key "bookModel"; true means list mode.
                    SharedPre.getInstance().putBoolean("bookModel", true);
                    setRecyclerView();
                } else {
                    MyApplication.bookShelfModeList = false;
                    SharedPre.getInstance().putBoolean("bookModel", false);
                    setRecyclerView();
                }
                break;
            case R.id.bookshelf_more_into_local:
                setMorePopupWindowDismiss();
                intent = new Intent(getActivity(), LocalActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.bookshelf_more_read_history:
                setMorePopupWindowDismiss();
                intent = new Intent(getActivity(), ReadHistoryActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.bookshelf_more_bookshelf_set:
                setMorePopupWindowDismiss();
                intent = new Intent(getActivity(), BookShelfSetActivity.class);
                getActivity().startActivity(intent);
                break;
            // Opens the find-book dialog; the case then runs into default, which only breaks.
            case R.id.bookshelf_more_find_book:
                setMorePopupWindowDismiss();
                MoreSearchDialogFragment newFragment = new MoreSearchDialogFragment();
                newFragment.show(getFragmentManager(), "MoreSearchDialogFragment");
            default:
                break;
        }
    }

    /**
     * Ad i is placed at position i * 5 if that index falls inside the shelf or the recommendation
     * list. With 7 shelf books and 3 ads, positions 0 and 5 are kept and position 10 is dropped.
     * When both lists qualify, the second put stores the same position for the same key, so the
     * map is unchanged.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        mAdViewPositionMap.clear();
        mAdViewList = list;
        for (int i = 0; i < mAdViewList.size(); i++) {
            int position = i * 5;
            if (MyApplication.bookShelfModels.size() > 0) {
                if (position < MyApplication.bookShelfModels.size()) {
                    NativeExpressADView adView = mAdViewList.get(i);
                    mAdViewPositionMap.put(adView, position);
                }
            }
            if (bookModelRecommendList.size() > 0) {
                if (position < bookModelRecommendList.size()) {
                    NativeExpressADView adView = mAdViewList.get(i);
                    mAdViewPositionMap.put(adView, position);
                }
            }
        }
        // Only the adapter currently on screen receives the ad map.
        if (!MyApplication.bookShelfModeList) {
            bookShelfCoverAdapter.setAd(mAdViewPositionMap);
            bookShelfCoverAdapter.notifyDataSetChanged();
        } else {
            bookShelListAdapter.setAd(mAdViewPositionMap);
            bookShelListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When an ad is closed, a new batch sized from the shelf is requested, and onADLoaded replaces
     * the map. Offline, the map is cleared and a refresh event redraws the shelf without ads.
     */
    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        adCount = MyApplication.bookShelfModels.size() / 5 + 1;
        ADSize adSize;
        if (!MyApplication.bookShelfModeList)
            adSize = new ADSize(ADSize.FULL_WIDTH, 125);
        else
            adSize = new ADSize(ADSize.FULL_WIDTH, 90);
        mADManager = new NativeExpressAD(getActivity(), adSize, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", BookShelfFragment.this);
        mADManager.loadAD(adCount);
        if (!MyApplication.isNet) {
            mAdViewPositionMap.clear();
            EventBus.getDefault().post(new ShelfRefreshEvent(true));
        }
    }

    /**
     * The remaining ad callbacks take no action; a failed load leaves the previous ad map in
     * place.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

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
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    /**
     * Configures the banner with the current imagesUrl and starts it; it is called only after
     * getBanner has filled imagesUrl, and start must come after all the other settings.
     */
    private void setBanner() {
        // 设置banner样式
        banner.setBannerStyle(0);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(imagesUrl);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    /**
     * Glide加载类
     */
    private class GlideImageLoader implements ImageLoaderInterface {

        /**
         * Loads each banner entry with Glide, tied to the fragment's activity, into the view the
         * banner supplies, which must be an ImageView.
         */
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            Glide.with(getActivity()).load(path).into((ImageView) imageView);
        }

        @Override
        public View createImageView(Context context) {
            return null;
        }
    }

    /**
     * Page timing for analytics starts here and is closed in onPause under the same simple class
     * name, so each visible period is one page record.
     */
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
     * 设置书架更多页面
     */
    private void setPopupWindow(View v) {
        // 利用layoutInflater获得View
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // A new popup view is inflated on every open, replacing the references kept from the
        // previous one.
        View view = layoutInflater.inflate(R.layout.popupwindow_bookshelf_more, null);
        // 设置view的内容
        setPopupWindowView(view);
        // The popup is focusable, so it takes touch input while open; setMorePopupWindowDismiss
        // closes it through this field.
        morePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 点击其他地方消失
        morePopupWindow.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources()));
        morePopupWindow.setTouchable(true);
        morePopupWindow.setOutsideTouchable(true);
        // 当弹出Popupwindow时，背景变半透明
        if (!MyApplication.isNight) {
            StatusBarUtil.setBackground(getActivity(), 0.5f);
        }
        morePopupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                if (!MyApplication.isNight) {
                    StatusBarUtil.setBackground(getActivity(), 1.0f);
                }
            }
        });
        morePopupWindow.update();
        morePopupWindow.showAsDropDown(v);
    }

    /**
     * Binds the popup items and sets the mode item to show the mode the user would switch to: in
     * cover mode it shows the list icon and label, and in list mode the cover ones.
     */
    private void setPopupWindowView(View view) {
        change_mode = view.findViewById(R.id.bookshelf_more_change_mode);
        change_mode_iv = view.findViewById(R.id.bookshelf_more_change_mode_iv);
        change_mode_tv = view.findViewById(R.id.bookshelf_more_change_mode_tv);
        into_local = view.findViewById(R.id.bookshelf_more_into_local);
        read_history = view.findViewById(R.id.bookshelf_more_read_history);
        bookshelf_set = view.findViewById(R.id.bookshelf_more_bookshelf_set);
        find_book = view.findViewById(R.id.bookshelf_more_find_book);

        if (!MyApplication.bookShelfModeList) {
            Glide.with(BookShelfFragment.this)
                    .load(R.drawable.list_red)
                    .into(change_mode_iv);
            change_mode_tv.setText(getResources().getString(R.string.book_list_mode));
        } else {
            Glide.with(BookShelfFragment.this)
                    .load(R.drawable.book_cover)
                    .into(change_mode_iv);
            change_mode_tv.setText(getResources().getString(R.string.book_cover_mode));
        }
        // Every popup item is routed to this fragment's onClick, keyed by view id.
        change_mode.setOnClickListener(this);
        into_local.setOnClickListener(this);
        read_history.setOnClickListener(this);
        bookshelf_set.setOnClickListener(this);
        find_book.setOnClickListener(this);
    }

    /**
     * 弹出书架更多页面消失
     */
    private void setMorePopupWindowDismiss() {
        // Reached only from popup items, so the popup has already been built; the check skips a
        // dismiss when it is no longer showing.
        if (morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    /**
     * 设置书架
     */
    private void setBookShelf() throws Exception {
        // Replaces the shared shelf list with one model per database row. The query runs before
        // clear, so if the query throws, the old list is kept.
        MyApplication.bookShelf_db = new Select().from(BookShelfDB.class).queryList();
        MyApplication.bookShelfModels.clear();
        if (MyApplication.bookShelf_db.size() > 0) {
            for (BookShelfDB bookShelfDB : MyApplication.bookShelf_db) {
                BookModel bookModel = new BookModel();
                bookModel.setBookid(bookShelfDB.getBookId());
                bookModel.setAutor(bookShelfDB.getAuthor());
                bookModel.setBookname(bookShelfDB.getBookName());
                bookModel.setChapter(bookShelfDB.getChapter());
                bookModel.setPageNum(bookShelfDB.getPageNum());
                bookModel.setRead(bookShelfDB.isRead());
                bookModel.setIntroduction(bookShelfDB.getIntroduction());
                bookModel.setImage(bookShelfDB.getUrl());
                bookModel.setLastchapter(bookShelfDB.getLastChapter());
                bookModel.setType(bookShelfDB.getType());
                bookModel.setSortid(bookShelfDB.getSortId());
                bookModel.setStatus(bookShelfDB.getStatus());
                bookModel.setLocal(bookShelfDB.isLocal());
                bookModel.setLocalName(bookShelfDB.getLocalName());
                bookModel.setLocalUrl(bookShelfDB.getLocalUrl());
                bookModel.setLocalSize(bookShelfDB.getLocalSize());
                bookModel.setLasttime(bookShelfDB.getLastTime());
                bookModel.setLastReadTime(bookShelfDB.getLastReadTime());
                bookModel.setLastReadChapter(bookShelfDB.getLastReadChapter());
                bookModel.setRead(bookShelfDB.isRead());
                // Every model built from a database row is marked as in the shelf.
                bookModel.setInShelf(true);
                bookModel.setUpdate(bookShelfDB.isUpdate());
                bookModel.setCache(bookShelfDB.isCache);
                MyApplication.bookShelfModels.add(bookModel);
            }
        }
    }

    /**
     * 判断Refresh是否显示
     */
    private void setRefresh(final boolean start) {

        // setRefresh(true) starts the spinner only if no refresh is running; any other call
        // finishes it. The work is posted to the UI thread because callers include HTTP callbacks.
        // If the fragment is detached, getActivity() is null, and the resulting exception is
        // caught and printed.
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
     * MyApplication.isReadHistory selects sorting by last read time; otherwise the shelf is sorted
     * by last update time.
     */
    private void setBookShelfSort() {
        if (MyApplication.isReadHistory) {
            setReadHistory();
        } else {
            setBookUpdate();
        }
    }

    /**
     * Runs on the main thread; only events carrying true reload the shelf from the database,
     * re-sort it and redraw it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRefresh(ShelfRefreshEvent event) {
        if (event.isRefresh()) {
            try {
                setBookShelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setBookShelfSort();
            refreshRecyclerView();
        }
    }

    /**
     * 监听是否有添加或删除书架事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getShelfInfo(ShelfIntoEvent event) {
        // Removes the first shelf entry with the event's book id, or appends the event's model,
        // then re-sorts and redraws. Neither branch writes to the database.
        boolean isAdd = event.isIntoShelf();
        BookModel bookModel = event.getBookModel();
        if (!isAdd) {
            for (BookModel model : MyApplication.bookShelfModels) {
                if (model.getBookid() == bookModel.getBookid()) {
                    MyApplication.bookShelfModels.remove(model);
                    // Breaking right after remove ends the for-each loop before its iterator is
                    // used again, which avoids ConcurrentModificationException.
                    break;
                }
            }
            setBookShelfSort();
            refreshRecyclerView();

        } else {
            // The appended model is flagged as in the shelf so adapters treat it like a loaded
            // shelf book.
            bookModel.setInShelf(true);
            MyApplication.bookShelfModels.add(bookModel);
            setBookShelfSort();
            refreshRecyclerView();
        }
    }

    /**
     * 刷新界面
     */
    private void refreshRecyclerView() {
        try {
            if (!MyApplication.bookShelfModeList) {
                if (MyApplication.bookShelfModels.size() > 0) {
                    bookShelfCoverAdapter.clearRecommend();
                } else {
                    getRecommendBookModel();
                }
                bookShelfCoverAdapter.setData(MyApplication.bookShelfModels);
                bookShelfCoverAdapter.notifyDataSetChanged();
            } else {
                if (MyApplication.bookShelfModels.size() > 0) {
                    bookShelListAdapter.clearRecommend();
                } else {
                    getRecommendBookModel();
                }
                bookShelListAdapter.setData(MyApplication.bookShelfModels);
                bookShelListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按最近阅读排列
     */
    private void setReadHistory() {
        // Sorts newest read first: read times 300, 100 and 200 become 300, 200, 100. Lists of zero
        // or one item are left as they are.
        if (MyApplication.bookShelfModels.size() > 1) {
            Collections.sort(MyApplication.bookShelfModels, new Comparator<BookModel>() {
                @Override
                public int compare(BookModel o1, BookModel o2) {
                    return Long.compare(o2.getLastReadTime(), o1.getLastReadTime());
                }
            });
        }
    }

    /**
     * 按最近更新排列
     */
    private void setBookUpdate() {
        // Same descending order as setReadHistory, keyed on the last update time.
        if (MyApplication.bookShelfModels.size() > 1) {
            Collections.sort(MyApplication.bookShelfModels, new Comparator<BookModel>() {
                @Override
                public int compare(BookModel o1, BookModel o2) {
                    return Long.compare(o2.getLasttime(), o1.getLasttime());
                }
            });
        }
    }

    /**
     * Posts type "1" to the banner endpoint. A response with state 200 is parsed into BannerModel
     * entries; each image address is Msgs.BANNER_IMAGE joined to the entry's img. Any other state,
     * and each error callback, finishes the refresh through setRefresh(false).
     */
    private void getBanner() {
        final Gson json = new Gson();
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    // A default MsgResult is created first, so a body that fails to parse still
                    // leaves an object to check the state on.
                    MsgResult localMsgResult = new MsgResult();
                    try {
                        localMsgResult = json.fromJson(result, MsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (localMsgResult.getState() == 200) {
                        if (bannerModels == null) {
                            bannerModels = new ArrayList<>();
                        }
                        // The data field is written back to JSON and parsed again with a
                        // TypeToken, turning Gson's untyped data into a typed List of BannerModel.
                        bannerModels = json.fromJson(json.toJson(localMsgResult.getData()), new TypeToken<List<BannerModel>>() {
                        }.getType());
                        // A fragment already detached has no activity to post to.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The banner reply finishes the refresh spinner, even if the shelf
                                // update request is still pending.
                                refreshLayout.finishRefreshing();
                                /**
                                 * Banner
                                 */
                                if (bannerModels.size() > 0) {
                                    // Cleared first so repeated refreshes do not stack duplicate
                                    // images.
                                    imagesUrl.clear();
                                    for (BannerModel bannerModel : bannerModels) {
                                        imagesUrl.add(Msgs.BANNER_IMAGE + bannerModel.getImg());
                                    }
                                    setBanner();
                                }
                            }
                        });
                    } else {
                        setRefresh(false);
                    }
                }

                @Override
                public void unKnown() {
                    setRefresh(false);
                }

                @Override
                public void timeoutException() {
                    setRefresh(false);
                }

                @Override
                public void connectError() {
                    setRefresh(false);
                }
            });
            httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_BANNER, "type", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a comma-separated id list, skipping id 0 (ids 12, 0, 34 give "12,34," and then
     * "12,34" after the trailing comma is cut). It posts that list to the update endpoint; with no
     * usable ids, it just finishes the refresh.
     */
    private void getBookModel() {
        StringBuffer stringBuffer = new StringBuffer();
        for (BookModel model : MyApplication.bookShelfModels) {
            if (model.getBookid() != 0)
                stringBuffer.append(model.getBookid() + ",");
        }
        if (stringBuffer.toString() != null && !stringBuffer.toString().equals("")) {
            String ids = stringBuffer.substring(0, stringBuffer.length() - 1);
            final Gson json = new Gson();
            try {
                HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                    @Override
                    public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                        MsgResult localMsgResult = new MsgResult();
                        try {
                            localMsgResult = json.fromJson(result, MsgResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On state 200, the update list is stored, merged into the database
                        // through the handler, and the refresh is finished. Other states take no
                        // action in this callback.
                        if (localMsgResult.getState() == 200) {
                            bookModels = json.fromJson(json.toJson(localMsgResult.getData()), new TypeToken<List<BookModel>>() {
                            }.getType());
                            // The same Message field is reused for each call; only its what value
                            // is read.
                            message.what = 1;
                            handler.handleMessage(message);
                            setRefresh(false);
                        }
                    }

                    @Override
                    public void unKnown() {
                        setRefresh(false);
                    }

                    @Override
                    public void timeoutException() {
                        setRefresh(false);
                    }

                    @Override
                    public void connectError() {
                        setRefresh(false);
                    }
                });
                httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_BOOK_UPDATE, "bookid", ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * 推荐列表
     */
    private void getRecommendBookModel() {
        // Does nothing offline. Otherwise it fetches recommendations and, for a non-empty result,
        // stores them, requests ads sized to that list and shows them in the active adapter.
        // Failures and empty results take no action.
        if (!MyApplication.isNet)
            return;
        final Gson json = new Gson();
        try {
            HttpClient httpClient = new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    MsgResult localMsgResult = new MsgResult();
                    try {
                        localMsgResult = json.fromJson(result, MsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (localMsgResult.getState() == 200) {
                        List<BookModel> list = json.fromJson(json.toJson(localMsgResult.getData()), new TypeToken<List<BookModel>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            // A fragment already detached has no activity for the ads or the UI.
                            if (getActivity() == null) {
                                return;
                            }
                            bookModelRecommendList = list;
                            // For 12 recommended books, 12 / 5 + 1 = 3 ads are requested.
                            adCount = bookModelRecommendList.size() / 5 + 1;
                            ADSize adSize;
                            if (!MyApplication.bookShelfModeList)
                                adSize = new ADSize(ADSize.FULL_WIDTH, 125);
                            else
                                adSize = new ADSize(ADSize.FULL_WIDTH, 90);
                            // The ad load starts after the recommendation list is stored above.
                            // That way onADLoaded checks positions against the new list.
                            mADManager = new NativeExpressAD(getActivity(), adSize, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", BookShelfFragment.this);
                            mADManager.loadAD(adCount);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shown in the adapter for the current mode; the other adapter
                                    // gets them only after a mode switch refetches.
                                    if (!MyApplication.bookShelfModeList){
                                        bookShelfCoverAdapter.setBookModel(bookModelRecommendList);
                                        bookShelfCoverAdapter.notifyDataSetChanged();
                                    }else {
                                        bookShelListAdapter.setBookModel(bookModelRecommendList);
                                        bookShelListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }
                    }

                }

                @Override
                public void unKnown() {

                }

                @Override
                public void timeoutException() {

                }

                @Override
                public void connectError() {

                }
            });
            httpClient.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, "app/seven", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters from EventBus and destroys each ad view from the last load so they release their
     * resources along with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        /**
         * 解除注册
         */
        EventBus.getDefault().unregister(this);
        if (mAdViewList != null) {
            for (NativeExpressADView adView : mAdViewList) {
                adView.destroy();
            }
        }
    }
}
