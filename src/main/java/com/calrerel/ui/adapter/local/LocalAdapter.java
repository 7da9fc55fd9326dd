/*
 * Lists scanned local files as RecyclerView rows, each with a name, a size, a last-modified time
 * and a checkbox. Check changes go to an optional OnCheckBoxListener together with the row's
 * position. While the select-all flag is on, each bind ticks the box and also calls onAll for that
 * row. A tap on a row toggles its checkbox, so taps on the row and on the box reach the listener
 * the same way.
 */
package com.calrerel.ui.adapter.local;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.model.book.BookModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本地文件列表的适配器: name, size and date of each scanned file, with a checkbox.
 */
public class LocalAdapter extends RecyclerView.Adapter<LocalAdapter.LocalHolder> {
    private Context context;
    private List<BookModel> data = new ArrayList<>();
    /**
     * Read on every bind. True ticks every row and false clears every row, so a box ticked by hand
     * is cleared when its row is bound again.
     */
    private boolean isAll = false;
    private OnCheckBoxListener onCheckBoxListener;
    /**
     * new Date takes getLasttime as milliseconds since the epoch, and the result is formatted in
     * the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public interface OnCheckBoxListener {
        void onCheckListener(int position, boolean isSelect);

        void onAll(int position);
    }

    public LocalAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnCheckBoxListener(OnCheckBoxListener onCheckBoxListener) {
        this.onCheckBoxListener = onCheckBoxListener;
    }

    /**
     * Takes effect on the next bind; the caller refreshes.
     */
    public void setAll(boolean all) {
        isAll = all;
    }

    public void setData(List<BookModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public LocalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.local_item, parent, false);
        return new LocalHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocalHolder holder, final int position) {
        BookModel bookModel = data.get(position);
        holder.tv_name.setText(bookModel.getLocalName());
        holder.tv_size.setText(bookModel.getLocalSize());
        holder.tv_time.setText(dateFormat.format(new Date(bookModel.getLasttime())));

        // The old listener is removed first, so setting the state of a reused row reports nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        // onAll fires only as rows are bound. A row never scrolled into view is not reported, and
        // a row bound a second time is reported again.
        if (isAll) {
            holder.checkBox.setChecked(true);
            if (onCheckBoxListener != null) {
                onCheckBoxListener.onAll(position);
            }
        } else {
            holder.checkBox.setChecked(false);
        }
        // The position captured here is the one the listener reports when the user later changes
        // the box.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onCheckBoxListener != null) {
                    onCheckBoxListener.onCheckListener(position, isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The holder handles taps on the whole row; see onClick below.
     */
    public class LocalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;
        private TextView tv_size;
        private TextView tv_time;
        private CheckBox checkBox;

        public LocalHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.local_item_name);
            tv_size = itemView.findViewById(R.id.local_item_size);
            tv_time = itemView.findViewById(R.id.local_item_time);
            checkBox = itemView.findViewById(R.id.local_item_checkbox);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap on the row toggles the checkbox, which reports through its listener.
            checkBox.setChecked(!checkBox.isChecked());
        }
    }
}
