/*
 * Binds bookmarks to RecyclerView rows that show the chapter name and the saved text. A tap or a
 * long press on a row goes to one optional listener, which receives the row view.
 */
package com.calrerel.ui.adapter.listContent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.model.book.BookMarkModel;

import java.util.List;

/**
 * 书签列表适配器
 * Shows each bookmark's chapter name and the text it was taken at. Clicks pass the row view.
 */
public class MarkAdapter extends RecyclerView.Adapter<MarkAdapter.MarkHolder> {

    private Context context;
    private List<BookMarkModel> data;
    private OnItemClickListener clickListener;

    public MarkAdapter(Context context, List<BookMarkModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<BookMarkModel> data) {
        // This only replaces the reference; the caller must notify the adapter.
        this.data = data;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public MarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mark_item, parent, false);
        return new MarkHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MarkHolder holder, int position) {
        BookMarkModel model = data.get(position);
        holder.tv_chapter.setText(model.getChapterName());
        holder.tv_content.setText(model.getLastString());
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return data == null ? 0 : data.size();
    }

    public class MarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView tv_chapter;
        private TextView tv_content;

        public MarkHolder(View itemView) {
            super(itemView);
            tv_chapter = itemView.findViewById(R.id.mark_item_chapter);
            tv_content = itemView.findViewById(R.id.mark_item_content);
            // The listeners are set once for each holder and read clickListener when the event
            // happens, so a listener set later still gets the events.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onItemClick(v);
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null)
                clickListener.onItemLongClick(v);
            // Returning true consumes the long press, even when no listener is set, so lifting the
            // finger afterwards does not also fire onClick.
            return true;
        }
    }

    /**
     * The receiver gets only the row view and must ask the RecyclerView for its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v);

        void onItemLongClick(View v);
    }
}
