/*
 * Lists the shelf's books as rows with a cover, name, author, reading progress and a check box
 * whose changes are reported by adapter position. The isAll flag set through setAll makes each row
 * checked as it binds and reports onAll for that row. A tap on a row toggles its check box, which
 * reports through the listener attached at bind time. setData only swaps the list, so the
 * RecyclerView must be notified afterward.
 */
package com.calrerel.ui.adapter.bookshelf;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BookShelfSetVerticalAdapter extends RecyclerView.Adapter<BookShelfSetVerticalAdapter.BookShelfSetHolder> {

    private Context context;
    private List<BookModel> data = new ArrayList<>();
    private OnCheckBoxListener onCheckBoxListener;
    /**
     * When true, each bind checks the row and calls onAll; a row click here never resets it, so
     * while it stays true a rebind checks a row the user unchecked again.
     */
    private boolean isAll = false;

    public interface OnCheckBoxListener{
        void onCheckListener(int position, boolean isChecked);
        void onAll(int position);
    }

    public BookShelfSetVerticalAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    public void setOnCheckBoxListener(OnCheckBoxListener listener){
        this.onCheckBoxListener = listener;
    }

    public void setData(List<BookModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public BookShelfSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bookshelf_set_vertical_item, parent, false);
        return new BookShelfSetHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookShelfSetHolder holder, final int position) {
        BookModel bookModel = data.get(position);
        // Local books get the placeholder cover, their local name and "本地" in the author field in
        // place of an author.
        if(bookModel.isLocal()){
            Glide.with(context).load(R.drawable.book_empty).into(holder.imageView);
            holder.tv_name.setText(bookModel.getLocalName());
            holder.tv_author.setText("本地");
        }else {
            // Paths starting with "img" take the Msgs.IMG prefix and all others Msgs.IMAGE; a
            // failed load shows book_empty.
            if(bookModel.getImage().startsWith("img")){
                Glide.with(context).load(Msgs.IMG + bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
            }else {
                Glide.with(context).load(Msgs.IMAGE + bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
            }

            holder.tv_name.setText(bookModel.getBookname());
            holder.tv_author.setText(bookModel.getAutor());
        }

        // Progress names the last read chapter only when isRead is true; otherwise a fixed
        // not-yet-read message is shown.
        if(bookModel.isRead()){
            holder.tv_read.setText("您已经阅读到" + bookModel.getLastReadChapter());
        }else {
            holder.tv_read.setText("尚未开始阅读");
        }

        // Removing the listener before setChecked keeps the restored state from firing the
        // listener left over from a recycled row, with that row's old position.
        holder.checkBox.setOnCheckedChangeListener(null);
        if(isAll){
            holder.checkBox.setChecked(true);
            // onAll fires once per bind, so rows are reported as they come into view rather than
            // all at once.
            if(onCheckBoxListener != null){
                onCheckBoxListener.onAll(position);
            }
        }else {
            holder.checkBox.setChecked(false);
        }
        // The captured position is the one this row had at bind time, and every later user change
        // is reported under it.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(onCheckBoxListener != null){
                    onCheckBoxListener.onCheckListener(position, isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        if(data != null && data.size() >= 1){
            return data.size();
        }else {
            return 0;
        }
    }

    public class BookShelfSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_author;
        private TextView tv_read;
        private CheckBox checkBox;


        public BookShelfSetHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bookshelf_set_vertical_item_iv);
            tv_name = itemView.findViewById(R.id.bookshelf_set_vertical_item_name);
            tv_author = itemView.findViewById(R.id.bookshelf_set_vertical_item_author);
            tv_read = itemView.findViewById(R.id.bookshelf_set_vertical_item_read);
            checkBox = itemView.findViewById(R.id.bookshelf_set_vertical_checkbox);
            itemView.setOnClickListener(this);
        }

        /**
         * Tapping the row toggles the check box, firing the bind-time listener; isAll is left
         * unchanged here.
         */
        @Override
        public void onClick(View v) {
            if(checkBox.isChecked()){
                checkBox.setChecked(false);
            }else {
                checkBox.setChecked(true);
            }
        }
    }
}
