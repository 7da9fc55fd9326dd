/*
 * Binds search-result books into rows that show a cover, name, intro, author, status and an
 * add-to-shelf checkbox. Each row's initial tick comes from matching the book id against the
 * shared MyApplication.bookShelf_db list. After that, user toggles are reported with the row
 * position through SearchCheckBoxListener. Whole-row taps go to SearchResultListener. setData
 * swaps the list without notifying, so the caller has to refresh the RecyclerView.
 */
package com.calrerel.ui.adapter.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookShelfDB;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 搜索结果适配器
 */
public class SearchResultAdapter extends
        RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {
    private Context context;
    /**
     * The constructor overwrites this empty list, so passing null leaves data null. getItemCount
     * handles that case as zero rows.
     */
    private List<BookModel> data = new ArrayList<>();
    private SearchResultListener resultListener;
    private SearchCheckBoxListener checkBoxListener;

    public void setResultListener(SearchResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setCheckBoxListener(SearchCheckBoxListener checkBoxListener) {
        this.checkBoxListener = checkBoxListener;
    }

    public SearchResultAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<BookModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public SearchResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
        return new SearchResultHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchResultHolder holder, final int position) {
        BookModel bookModel = data.get(position);
        // The image path must be non-null here. A path starting with "img" goes after Msgs.IMG,
        // any other path goes after Msgs.IMAGE, and book_empty is shown when the load fails.
        if (bookModel.getImage().startsWith("img")) {
            Glide.with(context).load(Msgs.IMG +
                    bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
        } else {
            Glide.with(context).load(Msgs.IMAGE +
                    bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
        }

        holder.tv_name.setText(bookModel.getBookname());
        holder.tv_detail.setText(bookModel.getIntroduction());
        holder.tv_author.setText(bookModel.getAutor());
        // Status 0 shows finished (已完结), and any other value shows serialized (连载).
        if (bookModel.getStatus() == 0) {
            holder.tv_status.setText("已完结");
        } else {
            holder.tv_status.setText("连载");
        }

        // A reused row first drops the listener of its earlier bind and its ticked state. It is
        // then marked as already added when its book id matches any entry in the shared bookshelf
        // list; several matches only repeat the same marking.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(false);
        holder.checkBox.setText("加入书架");
        // A null or empty bookshelf list leaves the row unticked, with the add-to-shelf label.
        if (MyApplication.bookShelf_db != null && MyApplication.bookShelf_db.size() > 0) {
            for (BookShelfDB b : MyApplication.bookShelf_db) {
                if (b.getBookId() == bookModel.getBookid()) {
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setText("已添加");
                }
            }
        }

        // The listener is attached only after the stored state has been restored. Because of that,
        // the setChecked(true) above does not reach onCheckBox, and only later changes are
        // reported.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBoxListener != null) {
                    // The reported index is the position captured when this row was bound, not one
                    // read again at tap time.
                    checkBoxListener.onCheckBox(position, isChecked);
                }
                // Only the label is updated here. The next bind takes the tick from
                // MyApplication.bookShelf_db again, so this state lasts across a rebind only if
                // that list changes too.
                if (isChecked) {
                    holder.checkBox.setText("已添加");
                } else {
                    holder.checkBox.setText("加入书架");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        if (data != null && data.size() >= 1) {
            return data.size();
        }
        return 0;
    }

    public class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout relativeLayout;
        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_detail;
        private TextView tv_author;
        private TextView tv_type;
        private TextView tv_status;
        /**
         * The checkbox is looked up once per row view and rewired on every bind.
         */
        private CheckBox checkBox;

        public SearchResultHolder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.search_result_item_relativeLayout);
            imageView = itemView.findViewById(R.id.search_result_item_iv);
            tv_name = itemView.findViewById(R.id.search_result_item_name);
            tv_detail = itemView.findViewById(R.id.search_result_item_detail);
            tv_author = itemView.findViewById(R.id.search_result_item_author);
            tv_type = itemView.findViewById(R.id.search_result_item_type);
            tv_status = itemView.findViewById(R.id.search_result_item_status);
            checkBox = itemView.findViewById(R.id.search_result_item_intoShelf_cb);
            // The whole row is a click target, and the holder passes row taps on to
            // resultListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Row taps are dropped while no result listener is set.
            if (resultListener != null) {
                resultListener.onClickResult(view);
            }
        }
    }
}
