/*
 * Shows ranking_item rows for books, each with a cover, name, introduction, author, type and
 * status label. Covers use the same "img" prefix rule as the other book adapters. setData only
 * swaps the list, so the caller must notify the adapter. A row click passes just the clicked item
 * view to OnItemListener, leaving the receiver to work out which book was tapped.
 */
package com.calrerel.ui.adapter.city;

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

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListHolder> {
    private OnItemListener onItemListener;
    public void setOnItemListener(OnItemListener onItemListener){
        this.onItemListener = onItemListener;
    }
    private Context context;
    private List<BookModel> data;
    public ListAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
    }
    public void setData(List<BookModel> data) {
        // No notify is made here; the new list appears only after the caller triggers a refresh.
        this.data = data;
    }

    @NonNull
    @Override
    public ListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.ranking_item, parent, false);
        return new ListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ListHolder holder, int position) {
        BookModel bookModel = data.get(position);
        // A path starting with "img" uses Msgs.IMG and any other path uses Msgs.IMAGE; failed
        // loads show book_empty.
        if (bookModel.getImage().startsWith("img")){
            Glide.with(context).load(Msgs.IMG+bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
        }else {
            Glide.with(context).load(Msgs.IMAGE+bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
        }
        holder.tv_name.setText(bookModel.getBookname());
        holder.tv_detail.setText(bookModel.getIntroduction());
        holder.tv_author.setText(bookModel.getAutor());
        holder.tv_type.setText(bookModel.getType());
        // Status 0 shows the completed label; any other value, including unknown codes, shows the
        // serializing label.
        if (bookModel.getStatus()==0){
            holder.tv_status.setText("已完结");
        }else {
            holder.tv_status.setText("连载");
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        if (data==null||data.size()<1){
            return 0;
        }
        return data.size();
    }

    public class ListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * A plain ImageView, unlike the RoundImageView used by the other book adapters.
         */
        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_detail;
        private TextView tv_author;
        private TextView tv_type;
        private TextView tv_status;
        public ListHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ranking_common_item_iv);
            tv_name = itemView.findViewById(R.id.ranking_common_item_name);
            tv_detail = itemView.findViewById(R.id.ranking_common_item_detail);
            tv_author = itemView.findViewById(R.id.ranking_common_item_author);
            tv_type = itemView.findViewById(R.id.ranking_common_item_type);
            tv_status = itemView.findViewById(R.id.ranking_common_item_status);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemListener!=null){
                // The receiver gets only the row view; it is ignored while no listener is set.
                onItemListener.onItem(v);
            }
        }
    }

    public interface OnItemListener {
        void onItem(View v);
    }
}
