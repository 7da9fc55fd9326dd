/*
 * Shows ranking category names in a list and highlights one of them. The field position holds the
 * selected index, set through setPosition. onBindViewHolder colours that row red and every other
 * row black. Row taps hand the tapped view to OnRankingItemListener. Neither setPosition nor
 * setData refreshes the list, so the caller must notify the RecyclerView after changing either
 * one.
 */
package com.calrerel.ui.adapter.ranking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.model.ranking.RankingModel;

import java.util.List;

/**
 * 排行榜排序适配器
 */
public class RankingItemAdapter extends
        RecyclerView.Adapter<RankingItemAdapter.RankingItemHolder> {
    private Context context;
    private List<RankingModel> data;
    private OnRankingItemListener itemListener;
    /**
     * This is the selected row index, not the row being bound. It defaults to 0, so the first row
     * is red until it is changed. An index outside the list, such as -1, leaves every row black.
     */
    private int position;

    public void setItemListener(OnRankingItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public RankingItemAdapter(Context context, List<RankingModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<RankingModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public RankingItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ranking, parent, false);
        return new RankingItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankingItemHolder holder, int position) {
        RankingModel rankingModel = data.get(position);
        holder.tv_name.setText(rankingModel.getName());
        // Here this.position is the selected index and position is the row being bound. For
        // example, with 2 selected, only row 2 turns red.
        if (this.position == position) {
            // The colour is set on both branches because recycled views keep the colour of their
            // earlier bind.
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so binding never reads a null list.
        if (data != null && data.size() >= 1) {
            return data.size();
        }
        return 0;
    }

    /**
     * The listener gets only the tapped row view, not its index or its model.
     */
    public interface OnRankingItemListener {
        void onClickItem(View view);
    }

    public class RankingItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;

        public RankingItemHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.ranking_tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while no listener is set.
            if (itemListener != null) {
                itemListener.onClickItem(v);
            }
        }
    }
}
