/*
 * Shows related books in book_detail_item rows with a cover, title and author, and redraws itself
 * when given new data. Covers come from Msgs.IMG when the stored path starts with "img" and from
 * Msgs.IMAGE otherwise, with a placeholder when the load fails. Clicks are passed to an optional
 * listener as the bare item view, without a position or book.
 */
package com.calrerel.ui.adapter.bookDetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.view.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class SameAdapter extends RecyclerView.Adapter<SameAdapter.BookDetailHolder> {

    private Context context;
    private List<BookModel> data;
    private OnClickListener onClickListener;

    public void setAdapterListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public SameAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
    }

    //刷新数据时调用
    public void setData(List<BookModel> data){
        // The list is kept by reference and not copied, so later edits to it show only after
        // another notify.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookDetailHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.book_detail_item, viewGroup, false);
        return new BookDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookDetailHolder bookDetailHolder, int position) {

        // Rows are bound only for positions below getItemCount(), which is 0 for a null list, so
        // data is non-null here.
        BookModel bookModel = data.get(position);


        // startsWith is called on the path, so a book without an image path would throw here.
        if (bookModel.getImage().startsWith("img")){
            Glide.with(context)
                    .load(Msgs.IMG+bookModel.getImage())
                    .error(R.drawable.book_empty)
                    .into(bookDetailHolder.imageView);
        }else {
            Glide.with(context)
                    .load(Msgs.IMAGE+bookModel.getImage())
                    .error(R.drawable.book_empty)
                    .into(bookDetailHolder.imageView);
        }
        bookDetailHolder.tv_name.setText(bookModel.getBookname());
        bookDetailHolder.tv_author.setText(bookModel.getAutor());
    }

    @Override
    public int getItemCount() {
        return data != null && data.size() >= 1 ? data.size() : 0;
    }

    public class BookDetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RoundImageView imageView;
        private TextView tv_name;
        private TextView tv_author;

        public BookDetailHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.book_detail_item_iv);
            tv_name = itemView.findViewById(R.id.book_detail_item_name);
            tv_author = itemView.findViewById(R.id.book_detail_item_author);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A null listener means clicks do nothing; setAdapterListener can be called at any
            // time.
            if (onClickListener != null) {
                onClickListener.onItemClick(view);
            }
        }
    }

    /**
     * Receives only the clicked item view; no position or BookModel is passed.
     */
    public interface OnClickListener {
        void onItemClick(View view);
    }

}
