/*
 * Binds BookModel entries to reading-history rows, each showing a cover, a name, an author and a
 * line of reading progress. Local files get the fixed book_empty cover and the label "本地". Online
 * books load their cover through Glide from a URL built from the image path, with the same picture
 * shown if the load fails. A tap on a row goes to an optional listener, which receives the row
 * view.
 */
package com.calrerel.ui.adapter.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读记录列表的适配器
 */
public class ReadHistoryAdapter extends RecyclerView.Adapter<ReadHistoryAdapter.ReadHistoryHolder> {
    private Context context;
    /**
     * The constructor replaces this default list. The field can become null through the
     * constructor or through setData, and getItemCount then counts zero rows.
     */
    private List<BookModel> data = new ArrayList<>();
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onClickItem(View view);
    }

    public ReadHistoryAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * This only swaps the list reference; the caller must notify the adapter before any row
     * changes.
     */
    public void setData(List<BookModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ReadHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.read_history_item, parent, false);
        return new ReadHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReadHistoryHolder holder, int position) {
        BookModel bookModel = data.get(position);
        if (bookModel.isLocal()) {
            Glide.with(context).load(R.drawable.book_empty).into(holder.imageView);
            holder.tv_name.setText(bookModel.getLocalName());
            holder.tv_author.setText("本地");
        } else {
            // The image path decides the URL prefix. A path starting with "img" is joined to
            // Msgs.IMG and any other path to Msgs.IMAGE; for example "img/a.jpg" becomes Msgs.IMG
            // + "img/a.jpg".
            if (bookModel.getImage().startsWith("img")) {
                Glide.with(context).load(Msgs.IMG + bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
            } else {
                Glide.with(context).load(Msgs.IMAGE + bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
            }
            holder.tv_name.setText(bookModel.getBookname());
            holder.tv_author.setText(bookModel.getAutor());
        }
        // Both branches set the text, so a reused holder never keeps the progress line of the row
        // it showed before.
        if (bookModel.isRead()) {
            holder.tv_chapter.setText("您已经阅读到" + bookModel.getLastReadChapter());
        } else {
            holder.tv_chapter.setText("尚未开始阅读");
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The holder is an inner class and reads clickListener when the click happens, so a listener
     * set after the rows were bound still receives clicks.
     */
    public class ReadHistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_author;
        private TextView tv_chapter;

        public ReadHistoryHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.read_history_item_iv);
            tv_name = itemView.findViewById(R.id.read_history_item_name);
            tv_author = itemView.findViewById(R.id.read_history_item_author);
            tv_chapter = itemView.findViewById(R.id.read_history_item_chapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row itself is handed over, so the screen can ask the RecyclerView for its position.
            if (clickListener != null) {
                clickListener.onClickItem(itemView);
            }
        }
    }
}
