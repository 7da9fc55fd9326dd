/*
 * Binds a list of BookModel entries into ranking rows of a RecyclerView. onCreateViewHolder
 * inflates ranking_item, and the holder looks up the cover, name, intro, author, type and status
 * views once per row view. onBindViewHolder fills those views from the book at the bound position.
 * Taps on a row go to the RankingAdapterListener set through setAdapterListener, which gets only
 * the tapped view and must work out the book itself. setData only swaps the list reference, so the
 * caller has to trigger the RecyclerView refresh.
 */
package com.calrerel.ui.adapter.ranking;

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
import com.calrerel.model.ranking.RankingAdapterListener;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 排行通用Adapter
 */
public class RankingCommonAdapter extends
        RecyclerView.Adapter<RankingCommonAdapter.MenRecommendHolder> {
    private Context context;
    /**
     * The list is read by reference on every bind and count, so changes the caller makes to it
     * show up after the next refresh.
     */
    private List<BookModel> data;
    private RankingAdapterListener adapterListener;

    public void setAdapterListener(RankingAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public RankingCommonAdapter(Context context, List<BookModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<BookModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public MenRecommendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ranking_item, parent, false);
        return new MenRecommendHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenRecommendHolder holder, int position) {
        BookModel recommendModel = data.get(position);

        // The image path must be non-null here. A path starting with "img", such as "img/a.jpg",
        // is appended to Msgs.IMG, and any other path is appended to Msgs.IMAGE. A failed load
        // shows book_empty.
        if (recommendModel.getImage().startsWith("img")) {
            Glide.with(context).load(Msgs.IMG +
                    recommendModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
        } else {
            Glide.with(context).load(Msgs.IMAGE +
                    recommendModel.getImage()).error(R.drawable.book_empty).into(holder.imageView);
        }

        holder.tv_name.setText(recommendModel.getBookname());
        holder.tv_detail.setText(recommendModel.getIntroduction());
        holder.tv_author.setText(recommendModel.getAutor());
        holder.tv_type.setText(recommendModel.getType());
        // Only status 0 is shown as finished (已完结). Every other value, including negatives, is
        // shown as serialized (连载).
        if (recommendModel.getStatus() == 0) {
            holder.tv_status.setText("已完结");
        } else {
            holder.tv_status.setText("连载");
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so onBindViewHolder is never asked to read from
        // a null list.
        if (data != null && data.size() >= 1) {
            return data.size();
        }
        return 0;
    }

    public class MenRecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_detail;
        private TextView tv_author;
        private TextView tv_type;
        private TextView tv_status;

        public MenRecommendHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ranking_common_item_iv);
            tv_name = itemView.findViewById(R.id.ranking_common_item_name);
            tv_detail = itemView.findViewById(R.id.ranking_common_item_detail);
            tv_author = itemView.findViewById(R.id.ranking_common_item_author);
            tv_type = itemView.findViewById(R.id.ranking_common_item_type);
            tv_status = itemView.findViewById(R.id.ranking_common_item_status);
            // The whole row view is the click target, and the holder itself handles the tap.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener has been set.
            if (adapterListener != null) {
                adapterListener.onItemClickListener(v);
            }
        }
    }
}
