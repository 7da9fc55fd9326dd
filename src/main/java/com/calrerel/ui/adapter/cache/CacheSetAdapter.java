/*
 * Shows cached books as rows of cache_set_item with a cover, name and size, plus an optional
 * checkbox for selecting several at once. Local books get a placeholder cover and their stored
 * name and size; other books load a remote cover and add up the file lengths under
 * Msgs.bookPath/bookid to get the size. The host turns on checkbox mode with setSet and select-all
 * with setAll. Neither setter refreshes the list, so the host must ask for a rebind afterwards.
 * Checkbox changes, and rows checked by select-all, are reported through OnCheckBoxListener.
 */
package com.calrerel.ui.adapter.cache;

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
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.view.RoundImageView;
import com.calrerel.utils.FileUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存列表的适配器
 */
public class CacheSetAdapter extends RecyclerView.Adapter<CacheSetAdapter.CacheSetHolder> {
    private Context context;
    private List<BookModel> data = new ArrayList<>();
    /**
     * When true, every bind checks the row and calls onAll with its position, so select-all
     * reaches the listener one row at a time, and only for rows that actually get bound.
     */
    private boolean isAll = false;
    /**
     * Edit mode: controls whether checkboxes are visible and whether their changes are forwarded
     * to the listener.
     */
    private boolean isSet = false;
    private OnCheckBoxListener onCheckBoxListener;

    public void setAll(boolean all) {
        isAll = all;
    }

    public void setSet(boolean set) {
        isSet = set;
    }

    public void setOnCheckBoxListener(OnCheckBoxListener onCheckBoxListener) {
        this.onCheckBoxListener = onCheckBoxListener;
    }

    public CacheSetAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the list reference; the caller has to notify the adapter for the rows to change.
     */
    public void setData(List<BookModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public CacheSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.cache_set_item, parent, false);
        return new CacheSetHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CacheSetHolder holder, final int position) {
        BookModel bookModel = data.get(position);
        // Local books have no remote cover or cached chapter folder, so their stored name and size
        // text are shown as they are.
        if (bookModel.isLocal()){
            Glide.with(context).load(R.drawable.book_empty).into(holder.imageView);
            holder.tv_name.setText(bookModel.getLocalName());
            holder.tv_size.setText(bookModel.getLocalSize());
        }else {
            // Covers whose path starts with "img" use the Msgs.IMG prefix and all others use
            // Msgs.IMAGE; if loading fails, book_empty is shown.
            if (bookModel.getImage().startsWith("img")) {
                Glide.with(context).load(Msgs.IMG + bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
            } else {
                Glide.with(context).load(Msgs.IMAGE + bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
            }
            holder.tv_name.setText(bookModel.getBookname());
            File file = new File(Msgs.bookPath + "/" + bookModel.getBookid());
            // The folder holds one .bb file per cached chapter; a missing folder shows a zero size.
            long size = 0;
            // listFiles returns null when the path is not a readable directory, which leaves size
            // at 0; two chapters of 1024 and 2048 bytes would give 3072, formatted by
            // FileUtils.getFileSize.
            File[] files = file.listFiles();
            if (files != null)
                for (File chapter : files)
                    size += chapter.length();
            holder.tv_size.setText(FileUtils.getFileSize(size));
        }


        if (isSet) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        //刷新页面时记录
        holder.checkBox.setOnCheckedChangeListener(null);
        // The listener was cleared just above, so setChecked here on a recycled row fires neither
        // the previous row's callback nor onCheckListener; onAll is the only report made while
        // binding.
        if (isAll) {
            holder.checkBox.setChecked(true);
            if (onCheckBoxListener != null) {
                onCheckBoxListener.onAll(position);
            }
        } else {
            // With select-all off, every bind unchecks the box, so a row's manual check is not
            // kept once the row is rebound.
            holder.checkBox.setChecked(false);
        }

        // Attached only after the state is set, and captures the position this row was bound at.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Outside edit mode a row tap still toggles the hidden box through the holder's
                // onClick, but nothing is reported.
                if (isSet == false) {
                    return;
                } else {
                    if (onCheckBoxListener != null) {
                        onCheckBoxListener.onCheckListener(position, isChecked);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        if (data == null || data.size() < 1) {
            return 0;
        }
        return data.size();
    }

    public class CacheSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundImageView imageView;
        private TextView tv_name;
        private TextView tv_size;
        private CheckBox checkBox;

        public CacheSetHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.cache_set_item_iv);
            tv_name = itemView.findViewById(R.id.cache_set_item_name);
            tv_size = itemView.findViewById(R.id.cache_set_item_size);
            checkBox = itemView.findViewById(R.id.cache_set_item_checkbox);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping anywhere on the row flips the checkbox, which goes through the change
            // listener attached in onBindViewHolder.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }
    }

    /**
     * onCheckListener fires for each toggle made in edit mode; onAll fires once per row bound
     * while select-all is on.
     */
    public interface OnCheckBoxListener {
        void onCheckListener(int position, boolean isCkecked);

        void onAll(int position);
    }
}
