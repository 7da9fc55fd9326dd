/*
 * Shows chapters as rows of names in a RecyclerView, painting the row whose index equals the
 * stored position red and every other row black. Row clicks go to an optional listener as the
 * clicked view, so the listener has to work out which chapter it was. Neither setPosition nor
 * setData refreshes the list, so callers must notify the adapter themselves after either.
 */
package com.calrerel.ui.adapter.voice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.model.book.BookChapterModel;

import java.util.ArrayList;
import java.util.List;

public class ListenerChapterAdapter extends RecyclerView.Adapter<ListenerChapterAdapter.ListenerChapterHolder> {

    private Context context;

    private List<BookChapterModel> data = new ArrayList<>();

    /**
     * Index of the row drawn in red; onBindViewHolder compares it with each bind position.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    private OnClickChapterListener chapterListener;

    public void setChapterListener(OnClickChapterListener chapterListener) {
        this.chapterListener = chapterListener;
    }

    public ListenerChapterAdapter(Context context, List<BookChapterModel> data) {
        this.context = context;
        // The given list replaces the empty default, so a null here gives zero rows rather than an
        // error.
        this.data = data;
    }

    public void setData(List<BookChapterModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ListenerChapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.listener_chapter_item,
                parent, false);
        return new ListenerChapterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ListenerChapterHolder holder, int position) {
        BookChapterModel model = data.get(position);
        holder.tv_name.setText(model.getChaptername());
        // This field, not the parameter of the same name, decides the colour. Both branches set a
        // colour because a recycled holder keeps the colour of its last row.
        if (this.position == position) {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty data both report zero rows.
        if (data != null && data.size() > 0) {
            return data.size();
        } else {
            return 0;
        }

    }

    public class ListenerChapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_name;

        public ListenerChapterHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.listener_item_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks before a listener is set are ignored.
            if (chapterListener != null) {
                chapterListener.onClickChapter(v);
            }
        }
    }

    public interface OnClickChapterListener {
        void onClickChapter(View v);
    }
}
