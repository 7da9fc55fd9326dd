/*
 * Shows books in city_horizontal_item cells with a cover and a name, for a horizontal list.
 * setData replaces the list and refreshes right away. A cell click passes only the clicked item
 * view to OnClickListener, with no position or BookModel, so the receiver has to work out which
 * book it was from the view.
 */
package com.calrerel.ui.adapter.city;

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

public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverHolder> {
    private OnClickListener onClickListener;
    public void setAdapterListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
    private Context context;
    private List<BookModel> data;
    public CoverAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
    }
    public void setData(List<BookModel> data) {
        this.data = data;
        // Unlike the other setData methods here, this one triggers a full rebind itself.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CoverHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.city_horizontal_item, parent, false);
        return new CoverHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CoverHolder holder, int position) {
        BookModel bookModel = data.get(position);
        // A path starting with "img" gets the Msgs.IMG prefix and any other path gets Msgs.IMAGE;
        // book_empty replaces a cover that fails to load.
        if (bookModel.getImage().startsWith("img")){
            Glide.with(context).load(Msgs.IMG+bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
        }else {
            Glide.with(context).load(Msgs.IMAGE+bookModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
        }
        holder.tv_name.setText(bookModel.getBookname());
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so a null list set through setData shows nothing
        // instead of failing.
        if (data == null||data.size()<1){
            return 0;
        }
        return data.size();
    }

    public class CoverHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundImageView imageView;
        private TextView tv_name;

        public CoverHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.city_horizontal_item_iv);
            tv_name = itemView.findViewById(R.id.city_horizontal_item_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onClickListener!=null){
                // Nothing happens on click until setAdapterListener has been called with a
                // listener.
                onClickListener.onItemClick(v);
            }
        }
    }
    public interface OnClickListener{
        void onItemClick(View v);
    }
}
