/*
 * Drives the bookshelf list, whose rows are laid out as head rows from bookList, then center rows
 * from list, then one footer row. Each row list holds BookModel items with NativeExpressADView ads
 * inserted at the indices kept in mAdViewPositionMap. setData, setBookModel and setAd rebuild
 * these lists and leave notifying to the caller. onBindViewHolder maps a position to a head row
 * directly and to a center row by subtracting bookList.size(), then either attaches an ad view to
 * the holder's container or fills in the cover and text for a book. Clicks go to one
 * OnCoverItemClickListener, and ad rows ignore them.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and read back in onCreateViewHolder.
     */
    private final static int ITEM_HEAD = 1;
    private final static int ITEM_CENTER = 2;
    private final static int ITEM_FOOT = 3;

    private Context context;
    /**
     * Center rows: books from data with ads inserted between them.
     */
    private List<Object> list = new ArrayList<>();
    private List<BookModel> data = new ArrayList<>();
    /**
     * Head rows: recommended books from bookModels with ads inserted between them.
     */
    private List<Object> bookList = new ArrayList<>();
    private List<BookModel> bookModels = new ArrayList<>();
    private OnCoverItemClickListener onCoverItemClickListener;
    /**
     * Maps each ad view to the index it is inserted at with List.add(index, ...). Ads are inserted
     * in ascending index order, and an ad whose index is not inside the list is left out.
     */
    private Map<NativeExpressADView,Integer> mAdViewPositionMap = new HashMap<NativeExpressADView, Integer>();
    /**
     * Number of footer rows after the center rows; getItemCount adds it, and isFootView reports no
     * footer when it is 0.
     */
    private int footViewCount = 1;

    /**
     * onItemClick is for center books, onHeadClick for head books and onFootClick for the footer
     * row.
     */
    public interface OnCoverItemClickListener {
        void onItemClick(View view, BookModel bookModel);
        void onHeadClick(BookModel bookModel);
        void onFootClick();
    }

    /**
     * Copies data into list in order; data must not be null because its size is read.
     */
    public BookShelListAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
        list.clear();
        if (data.size()>0){
            for (BookModel bookModel : data) {
                list.add(bookModel);
            }
        }
        if (mAdViewPositionMap.size() > 0) {
            for (Map.Entry<NativeExpressADView, Integer> entry : BookShelfCoverAdapter.adsByIndex(mAdViewPositionMap)) {
                // Indices not below the current size are skipped, so an ad meant to go last is
                // left out. Because ads go in ascending order, each insert shifts later indices:
                // with three books and ads at 1 and 3, the first insert makes the size 4, so the
                // ad at 3 fits, giving book, ad, book, ad, book.
                if (entry.getValue() < list.size()) {
                    list.add(entry.getValue(), entry.getKey());
                }
            }
        }
    }

    public void setOnItemClickListener(OnCoverItemClickListener onCoverItemClickListener) {
        this.onCoverItemClickListener = onCoverItemClickListener;
    }

    /**
     * Rebuilds the center rows from the new books and the current ad map and empties the head
     * rows, which stay empty until setBookModel is called again.
     */
    public void setData(List<BookModel> data) {
        this.data = data;
        list.clear();
        bookList.clear();
        if (this.data.size()>0){
            for (BookModel bookModel : this.data) {
                list.add(bookModel);
            }
        }

        if (mAdViewPositionMap.size() > 0) {
            for (Map.Entry<NativeExpressADView, Integer> entry : BookShelfCoverAdapter.adsByIndex(mAdViewPositionMap)) {
                if (entry.getValue() < list.size()) {
                    list.add(entry.getValue(), entry.getKey());
                }
            }
        }
    }

    /**
     * Rebuilds the head rows and inserts the ad views not already in the list rows at their
     * indices. It does not notify.
     */
    public void setBookModel(List<BookModel> bookModels){
        this.bookModels = bookModels;
        bookList.clear();
        if (this.bookModels.size()>0){
            for (BookModel bookModel : this.bookModels) {
                bookList.add(bookModel);
            }
        }
        if (mAdViewPositionMap.size() > 0) {
            for (Map.Entry<NativeExpressADView, Integer> entry : BookShelfCoverAdapter.adsByIndex(mAdViewPositionMap)) {
                // A View can have only one parent, so an ad already placed among the center rows
                // is not placed again in the head rows.
                if (entry.getValue() < bookList.size() && !list.contains(entry.getKey())) {
                    bookList.add(entry.getValue(), entry.getKey());
                }
            }
        }
    }

    /**
     * Empties only the head rows; the caller notifies.
     */
    public void clearRecommend(){
        bookList.clear();
    }

    /**
     * Stores the map by reference and rebuilds one row list. When MyApplication.bookShelfModels is
     * non-empty, the center rows come from data and the head rows stay empty; otherwise the head
     * rows come from bookModels and the center rows stay empty. Ads go only into the list that is
     * rebuilt, and nothing is notified.
     */
    public void setAd(Map<NativeExpressADView,Integer> nativeExpressADViewIntegerMap){
        this.mAdViewPositionMap = nativeExpressADViewIntegerMap;
        list.clear();
        bookList.clear();
        if (MyApplication.bookShelfModels.size()>0){
            for (BookModel bookModel : data) {
                list.add(bookModel);
            }

            if (mAdViewPositionMap.size() > 0) {
                for (Map.Entry<NativeExpressADView, Integer> entry : BookShelfCoverAdapter.adsByIndex(mAdViewPositionMap)) {
                    if (entry.getValue() < list.size()) {
                        list.add(entry.getValue(), entry.getKey());
                    }
                }
            }

        }else {
            for (BookModel bookModel : this.bookModels) {
                bookList.add(bookModel);
            }

            if (mAdViewPositionMap.size() > 0) {
                for (Map.Entry<NativeExpressADView, Integer> entry : BookShelfCoverAdapter.adsByIndex(mAdViewPositionMap)) {
                    if (entry.getValue() < bookList.size()) {
                        bookList.add(entry.getValue(), entry.getKey());
                    }
                }
            }
        }


    }

    /**
     * Head rows take positions 0 to bookList.size() - 1. With 2 head rows, 5 center rows and one
     * footer, positions 0-1 are head, 2-6 are center and 7 is the footer.
     */
    public boolean isHeadView(int position){
        return bookList.size() == 0 ? false :  position < bookList.size() ? true : false;
    }

    public boolean isFootView(int position){
        // With a footer present, every position at or past the head and center rows counts as
        // footer.
        return footViewCount == 0 ? false : position>= (list.size() + bookList.size()) ? true : false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == ITEM_HEAD){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_book_shelf_list_head, viewGroup, false);
            return new HeadHolder(view);
        }else if (viewType == ITEM_CENTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.bookshelf_vertical_item, viewGroup, false);
            return new ViewHolder(view);
        }else if (viewType == ITEM_FOOT){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_book_shelf_list_foot, viewGroup, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof HeadHolder) {
            // Head positions index bookList directly.
            if (bookList.get(position) instanceof NativeExpressADView) {
                ((HeadHolder) viewHolder).isAd = true;
                //去掉图片、文字 显示布局
                ((HeadHolder) viewHolder).imageView.setVisibility(View.GONE);
                ((HeadHolder) viewHolder).tv_name.setVisibility(View.GONE);
                ((HeadHolder) viewHolder).viewGroup.setVisibility(View.VISIBLE);

                NativeExpressADView adView = (NativeExpressADView) bookList.get(position);
                // If this holder already shows the same ad view, nothing changes, so a rebind does
                // not render it again.
                if (((HeadHolder) viewHolder).viewGroup.getChildCount() > 0 && ((HeadHolder) viewHolder).viewGroup.getChildAt(0) == adView) {
                    return;
                }
                // A recycled holder may still hold another ad view; clearing it first keeps one ad
                // per container.
                if (((HeadHolder) viewHolder).viewGroup.getChildCount() > 0) {
                    ((HeadHolder) viewHolder).viewGroup.removeAllViews();
                }
                // Android allows one parent per View, and addView throws if the ad is still
                // attached to another holder's container, so it is detached first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                ((HeadHolder) viewHolder).viewGroup.addView(adView);
                // Renders the ad once it is attached to this row.
                adView.render();
            }else {
                ((HeadHolder) viewHolder).isAd = false;
                //去掉、显示图片文字
                ((HeadHolder) viewHolder).viewGroup.setVisibility(View.GONE);
                ((HeadHolder) viewHolder).tv_name.setVisibility(View.VISIBLE);
                ((HeadHolder) viewHolder).imageView.setVisibility(View.VISIBLE);

                // bookModel is set only for book rows; on ad rows the isAd flag keeps a click from
                // firing with the book left over from an earlier bind.
                BookModel bookModel = (BookModel) bookList.get(position);

                ((HeadHolder) viewHolder).bookModel = bookModel;


                // Paths starting with "img" use Msgs.IMG and all others use Msgs.IMAGE; a failed
                // load shows the placeholder.
                if (bookModel.getImage().startsWith("img")){
                    Glide.with(context)
                            .load(Msgs.IMG+bookModel.getImage())
                            .error(R.drawable.book_empty)
                            .into(((HeadHolder) viewHolder).imageView);
                }else {
                    Glide.with(context)
                            .load(Msgs.IMAGE+bookModel.getImage())
                            .error(R.drawable.book_empty)
                            .into(((HeadHolder) viewHolder).imageView);
                }

                ((HeadHolder) viewHolder).tv_name.setText(bookModel.getBookname());

            }
        } else if (viewHolder instanceof ViewHolder) {

            // Center positions are shifted by the head count: with 2 head rows, position 4 reads
            // list index 2.
            if (list.get(position - bookList.size()) instanceof NativeExpressADView) {
                ((ViewHolder) viewHolder).isAd = true;
                //去掉图片 显示布局
                ((ViewHolder) viewHolder).imageView.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).viewGroup.setVisibility(View.VISIBLE);

                NativeExpressADView adView = (NativeExpressADView) list.get(position - bookList.size());
                if (((ViewHolder) viewHolder).viewGroup.getChildCount() > 0 && ((ViewHolder) viewHolder).viewGroup.getChildAt(0) == adView) {
                    return;
                }
                if (((ViewHolder) viewHolder).viewGroup.getChildCount() > 0) {
                    ((ViewHolder) viewHolder).viewGroup.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                ((ViewHolder) viewHolder).viewGroup.addView(adView);
                adView.render();
            } else {
                ((ViewHolder) viewHolder).isAd = false;
                //去掉、显示图片文字
                ((ViewHolder) viewHolder).viewGroup.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).imageView.setVisibility(View.VISIBLE);

                BookModel bookModel = (BookModel) list.get(position - bookList.size());

                ((ViewHolder) viewHolder).bookModel = bookModel;

                // Local books have no remote cover, so the placeholder is loaded directly, and the
                // local name is shown with a fixed local label in place of the author.
                if (bookModel.isLocal()){
                    Glide.with(context)
                            .load(R.drawable.book_empty)
                            .into(((ViewHolder) viewHolder).imageView);
                    ((ViewHolder) viewHolder).tv_name.setText(bookModel.getLocalName());
                    ((ViewHolder) viewHolder).tv_author.setText("本地");
                }else {
                    if (bookModel.getImage().startsWith("img")){
                        Glide.with(context)
                                .load(Msgs.IMG+bookModel.getImage())
                                .error(R.drawable.book_empty)
                                .into(((ViewHolder) viewHolder).imageView);
                    }else {
                        Glide.with(context)
                                .load(Msgs.IMAGE+bookModel.getImage())
                                .error(R.drawable.book_empty)
                                .into(((ViewHolder) viewHolder).imageView);
                    }
                    ((ViewHolder) viewHolder).tv_name.setText(bookModel.getBookname());
                    ((ViewHolder) viewHolder).tv_author.setText(bookModel.getAutor());
                }

                // The reading line and the update dot are set on every bind, so a recycled row
                // does not keep another book's values.
                if (!bookModel.isRead()){
                    ((ViewHolder) viewHolder).tv_read.setText("尚未开始阅读");
                }else {
                    ((ViewHolder) viewHolder).tv_read.setText("您已经阅读到"+bookModel.getLastReadChapter());
                }
                if (bookModel.isUpdate()){
                    ((ViewHolder) viewHolder).dot_image.setVisibility(View.VISIBLE);
                }else {
                    ((ViewHolder) viewHolder).dot_image.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // Total rows are the head rows plus the center rows plus footViewCount.
        return list == null ? bookList.size() + footViewCount : bookList.size() + list.size() + footViewCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Head is checked before footer; with both row lists empty and one footer, position 0 is
        // the footer.
        if (isHeadView(position)){
            return ITEM_HEAD;
        }else if (isFootView(position)){
            return ITEM_FOOT;
        }
        return ITEM_CENTER;
    }

    public class HeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView tv_name;
        private BookModel bookModel;
        private boolean isAd = false;
        private ViewGroup viewGroup;

        public HeadHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bookshelf_list_item_head_iv);
            tv_name = itemView.findViewById(R.id.bookshelf_list_item_head_tv_name);
            viewGroup = itemView.findViewById(R.id.bookshelf_list_item_head_ad);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Ignored on ad rows and before any book has been bound.
            if (onCoverItemClickListener != null && bookModel != null && !isAd) {
                onCoverItemClickListener.onHeadClick(bookModel);
            }

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView tv_name;
        private BookModel bookModel;
        private ViewGroup viewGroup;
        private boolean isAd = false;
        private ImageView dot_image;

        private TextView tv_author;
        private TextView tv_read;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bookshelf_vertical_item_iv);
            viewGroup = itemView.findViewById(R.id.bookshelf_vertical_item_ad);
            dot_image = itemView.findViewById(R.id.bookshelf_vertical_item_dot_tv);
            tv_name = itemView.findViewById(R.id.bookshelf_vertical_item_name);
            tv_author = itemView.findViewById(R.id.bookshelf_vertical_item_author);
            tv_read = itemView.findViewById(R.id.bookshelf_vertical_item_read);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (onCoverItemClickListener != null && bookModel != null && !isAd) {
                onCoverItemClickListener.onItemClick(view, bookModel);
            }

        }
    }

    /**
     * The footer gets no binding in onBindViewHolder; its only job is to forward clicks to
     * onFootClick.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onCoverItemClickListener != null ) {
                onCoverItemClickListener.onFootClick();
            }
        }
    }

}
