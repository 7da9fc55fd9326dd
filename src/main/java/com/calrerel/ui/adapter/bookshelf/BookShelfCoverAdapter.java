/*
 * Feeds a bookshelf RecyclerView that shows, top to bottom, head rows built from recommended
 * books, center rows built from the shelf's books, and one foot row. Native ads are spliced into
 * either row list at the indexes held in the ad map, so both lists mix BookModel and
 * NativeExpressADView entries, and binding checks the type of each entry. Adapter positions are
 * split by bookList's size: positions below it index bookList, the next list.size() positions
 * index list at position minus bookList.size(), and the last position is the foot. setData,
 * setBookModel and setAd rebuild the lists without notifying the RecyclerView, so callers refresh
 * it after them.
 */
package com.calrerel.ui.adapter.bookshelf;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.bumptech.glide.Glide;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShelfCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Center rows: the shelf books from data in their order, with ads inserted; binding reads it
     * at position minus bookList.size().
     */
    private List<Object> list = new ArrayList<>();
    private List<BookModel> data = new ArrayList<>();
    /**
     * Head rows: recommended books with ads inserted, taking adapter positions 0 to
     * bookList.size() - 1.
     */
    private List<Object> bookList = new ArrayList<>();
    private List<BookModel> bookModels = new ArrayList<>();
    private OnCoverItemClickListener onCoverItemClickListener;
    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder to pick the row
     * layout.
     */
    private final static int ITEM_HEAD = 1;
    private final static int ITEM_CENTER = 2;
    private final static int ITEM_FOOT = 3;
    /**
     * Maps each ad view to the index where it is inserted in list or bookList. Ads are inserted in
     * ascending index order, and an ad whose index is not inside that list is left out.
     */
    private Map<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<>();


    private int headViewCount = 0;
    /**
     * Number of foot rows after the center rows; with 1, getItemCount is list.size() +
     * bookList.size() + 1, and isFootView is true from that sum onward.
     */
    private int footViewCount = 1;

    public interface OnCoverItemClickListener{
        void onItemClick(View view, BookModel bookModel);
        void onHeadClick(BookModel bookModel);
        void onFootClick();
    }

    public void setOnItemClickListener(OnCoverItemClickListener listener){
        this.onCoverItemClickListener = listener;
    }

    /**
     * Copies data into list in order; the ad map here is still the empty map from its initializer,
     * so ads arrive through setAd.
     */
    public BookShelfCoverAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
        list.clear();
        if(data.size() > 0){
            for (BookModel bookModel : data) {
                list.add(bookModel);
            }
        }
        if(mAdViewPositionMap.size() > 0){
            for (Map.Entry<NativeExpressADView, Integer> entry : adsByIndex(mAdViewPositionMap)) {
                if (entry.getValue() < list.size()) {
                    list.add(entry.getValue(), entry.getKey());
                }
            }
        }

    }

    /**
     * Rebuilds the center rows from the new books and the current ads. It also empties bookList,
     * so the head rows vanish and the center rows start at position 0 until setBookModel fills
     * bookList again.
     */
    public void setData(List<BookModel> data) {
        this.data = data;
        list.clear();
        bookList.clear();
        if(data.size() > 0){
            for (BookModel bookModel : data) {
                list.add(bookModel);
            }
        }
        // Ads go in by ascending index and each insert grows list, so an index counts positions in
        // the final list: with 3 books and ads at 1 and 3, the first gives [b0, A, b1, b2] of size
        // 4, then 3 < 4 lets the second land, giving [b0, A, b1, B, b2]. An index not below the
        // current size is dropped.
        if(mAdViewPositionMap.size() > 0){
            for (Map.Entry<NativeExpressADView, Integer> entry : adsByIndex(mAdViewPositionMap)) {
                if (entry.getValue() < list.size()) {
                    list.add(entry.getValue(), entry.getKey());
                }
            }
        }
    }

    /**
     * Rebuilds the head rows from the recommended books plus the current ads that the center rows
     * do not already show.
     */
    public void setBookModel(List<BookModel> bookModels) {
        this.bookModels = bookModels;
        bookList.clear();
        if(bookModels.size() > 0){
            for (BookModel bookModel : bookModels) {
                bookList.add(bookModel);
            }
        }
        if(mAdViewPositionMap.size() > 0){
            for (Map.Entry<NativeExpressADView, Integer> entry : adsByIndex(mAdViewPositionMap)) {
                // An ad view already among the center rows is skipped, so the same ad view never
                // appears in both lists.
                if (entry.getValue() < bookList.size() && !list.contains(entry.getKey())) {
                    bookList.add(entry.getValue(), entry.getKey());
                }
            }
        }
    }

    /**
     * Drops the head rows only; list and the ad map stay as they are, and ads that were inside
     * bookList leave with it.
     */
    public void clearRecommend(){
        bookList.clear();
    }

    /**
     * Replaces the ad map and rebuilds both lists, putting the ads into just one of them. When
     * MyApplication.bookShelfModels has entries, list is refilled from data and takes the ads
     * while bookList stays empty; otherwise bookList is refilled from bookModels and takes the ads
     * while list stays empty. headViewCount records bookModels.size() plus the number of ads.
     */
    public void setAd(Map<NativeExpressADView,Integer> mAdViewPositionMap){
        headViewCount = bookModels.size() + mAdViewPositionMap.size();
        this.mAdViewPositionMap = mAdViewPositionMap;
        list.clear();
        bookList.clear();
        if(MyApplication.bookShelfModels.size() > 0){
            for (BookModel bookModel : data) {
                list.add(bookModel);
            }
            if(mAdViewPositionMap.size() > 0){
                for (Map.Entry<NativeExpressADView, Integer> entry : adsByIndex(mAdViewPositionMap)) {
                    if (entry.getValue() < list.size()) {
                        list.add(entry.getValue(), entry.getKey());
                    }
                }
            }
        }else {
            for (BookModel bookModel : bookModels) {
                bookList.add(bookModel);
            }
            if(mAdViewPositionMap.size() > 0){
                for (Map.Entry<NativeExpressADView, Integer> entry : adsByIndex(mAdViewPositionMap)) {
                    if (entry.getValue() < bookList.size()) {
                        bookList.add(entry.getValue(), entry.getKey());
                    }
                }
            }
        }

    }

    /**
     * The ads in ascending index order, so an insert never shifts an ad placed before it. Both
     * shelf adapters use it.
     */
    static List<Map.Entry<NativeExpressADView, Integer>> adsByIndex(Map<NativeExpressADView, Integer> adViewPositionMap) {
        // The entries are copied into a new list so sorting leaves the map alone; ads sharing an
        // index keep whatever order the map's iteration gave them.
        List<Map.Entry<NativeExpressADView, Integer>> ads = new ArrayList<>(adViewPositionMap.entrySet());
        Collections.sort(ads, new Comparator<Map.Entry<NativeExpressADView, Integer>>() {
            @Override
            public int compare(Map.Entry<NativeExpressADView, Integer> a, Map.Entry<NativeExpressADView, Integer> b) {
                return a.getValue().compareTo(b.getValue());
            }
        });
        return ads;
    }

    /**
     * True for positions inside bookList; when bookList is empty no position is a head row and the
     * center rows begin at 0.
     */
    public boolean isHeadView(int position){
        return bookList.size() != 0 && position < bookList.size();
    }

    /**
     * True at and after list.size() + bookList.size(); for example 2 head rows and 3 center rows
     * make position 5 the foot.
     */
    public boolean isFootView(int position){
        return footViewCount != 0 && position >= (list.size() + bookList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each view type gets its own holder class, and onBindViewHolder branches on that holder
        // class rather than on the view type.
        if(viewType == ITEM_HEAD){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_book_shelf_cover_head, parent, false);
            return new HeadHolder(view);
        }else if(viewType == ITEM_CENTER){
            View view = LayoutInflater.from(context).inflate(R.layout.bookshelf_horizontal_item, parent, false);
            return new ViewHolder(view);
        }else if(viewType == ITEM_FOOT){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_book_shelf_cover_foot, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Head rows come first, so bookList is read at the adapter position unchanged.
        if(holder instanceof HeadHolder){
            if(bookList.get(position) instanceof NativeExpressADView){
                HeadHolder viewHolder = (HeadHolder) holder;
                viewHolder.isAd = true;
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.tv_name.setVisibility(View.GONE);
                viewHolder.viewGroup.setVisibility(View.VISIBLE);
                NativeExpressADView adView = (NativeExpressADView) bookList.get(position);
                // If this holder already shows the same ad view, binding stops here so the ad is
                // not detached and rendered again.
                if (viewHolder.viewGroup.getChildCount() > 0
                        && viewHolder.viewGroup.getChildAt(0) == adView) {
                    return;
                }
                if (viewHolder.viewGroup.getChildCount() > 0) {
                    viewHolder.viewGroup.removeAllViews();
                }
                // An ad view still held by another row is removed from that parent first, because
                // Android's addView throws when the child already has a parent.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                viewHolder.viewGroup.addView(adView);
                adView.render(); // 调用render方法后sdk才会开始展示广告
            }else {
                HeadHolder viewHolder = (HeadHolder) holder;
                viewHolder.isAd = false;
                BookModel bookModel = (BookModel) bookList.get(position);
                viewHolder.bookModel = bookModel;
                viewHolder.viewGroup.setVisibility(View.GONE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                // Cover paths starting with "img" get the Msgs.IMG prefix and all others
                // Msgs.IMAGE; a failed load shows book_empty instead.
                if(bookModel.getImage().startsWith("img")){
                    Glide.with(context).load(Msgs.IMG + bookModel.getImage()).error(R.drawable.book_empty).into(viewHolder.imageView);
                }else {
                    Glide.with(context).load(Msgs.IMAGE + bookModel.getImage()).error(R.drawable.book_empty).into(viewHolder.imageView);
                }
                viewHolder.tv_name.setText("推荐书籍: " + bookModel.getBookname());
            }
        }else if(holder instanceof ViewHolder){

            // Center rows subtract bookList.size(): with 2 head rows, position 2 reads list index
            // 0.
            if(list.get(position - bookList.size()) instanceof NativeExpressADView){
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.isAd = true;
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.textView.setVisibility(View.GONE);
                viewHolder.viewGroup.setVisibility(View.VISIBLE);
                NativeExpressADView adView = (NativeExpressADView) list.get(position - bookList.size());
                if (viewHolder.viewGroup.getChildCount() > 0
                        && viewHolder.viewGroup.getChildAt(0) == adView) {
                    return;
                }
                if (viewHolder.viewGroup.getChildCount() > 0) {
                    viewHolder.viewGroup.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                viewHolder.viewGroup.addView(adView);
                adView.render(); // 调用render方法后sdk才会开始展示广告
            }else {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.isAd = false;
                BookModel bookModel = (BookModel) list.get(position - bookList.size());
                viewHolder.bookModel = bookModel;
                viewHolder.viewGroup.setVisibility(View.GONE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.textView.setVisibility(View.VISIBLE);
                // Local books have no cover to load, so the placeholder and the local name are
                // shown; the update dot is set only for non-local books.
                if(bookModel.isLocal()){
                    Glide.with(context).load(R.drawable.book_empty).into(viewHolder.imageView);
                    viewHolder.textView.setText(bookModel.getLocalName());
                }else {
                    if(bookModel.getImage().startsWith("img")){
                        Glide.with(context).load(Msgs.IMG + bookModel.getImage()).error(R.drawable.book_empty).into(viewHolder.imageView);
                    }else {
                        Glide.with(context).load(Msgs.IMAGE + bookModel.getImage()).error(R.drawable.book_empty).into(viewHolder.imageView);
                    }
                    viewHolder.textView.setText(bookModel.getBookname());
                    if(bookModel.isUpdate()){
                        viewHolder.dot_image.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.dot_image.setVisibility(View.GONE);
                    }
                }

            }

        }else if(holder instanceof FootViewHolder){

        }
    }

    @Override
    public int getItemCount() {
        // The foot row is always counted, so with both lists empty the adapter still shows one
        // row, the foot.
        return list == null ? bookList.size() + footViewCount : list.size() + bookList.size() + footViewCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Head is tested before foot, so with both lists empty position 0 resolves to the foot.
        if(isHeadView(position)){
            return ITEM_HEAD;
        }else if(isFootView(position)){
            return ITEM_FOOT;
        }
        return ITEM_CENTER;
    }

    /**
     * Holder for center rows; isAd and bookModel are reset on every bind, so a click reports the
     * book bound last and is ignored on ad rows or before any bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView imageView;
        private ViewGroup viewGroup;
        private TextView textView;
        private ImageView dot_image;
        private BookModel bookModel;
        private boolean isAd = false;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bookshelf_horizontal_item_iv);
            viewGroup = itemView.findViewById(R.id.bookshelf_horizontal_item_ad);
            textView = itemView.findViewById(R.id.bookshelf_horizontal_item_tv);
            dot_image = itemView.findViewById(R.id.bookshelf_horizontal_item_dot_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onCoverItemClickListener != null && bookModel != null && !isAd){
                onCoverItemClickListener.onItemClick(v, bookModel);
            }
        }
    }

    /**
     * Holder for head rows; a click reports onHeadClick with the bound recommended book and does
     * nothing on ad rows or before any bind.
     */
    public class HeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView imageView;
        private TextView tv_name;
        private ViewGroup viewGroup;
        private BookModel bookModel;
        private boolean isAd = false;

        public HeadHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bookshelf_cover_item_head_iv);
            tv_name = itemView.findViewById(R.id.bookshelf_cover_item_head_tv);
            viewGroup = itemView.findViewById(R.id.bookshelf_cover_item_head_ad);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onCoverItemClickListener != null && bookModel != null && !isAd){
                onCoverItemClickListener.onHeadClick(bookModel);
            }
        }
    }

    /**
     * The foot row binds no data; its click only forwards onFootClick.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public FootViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onCoverItemClickListener != null){
                onCoverItemClickListener.onFootClick();
            }
        }
    }
}
