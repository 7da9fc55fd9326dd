/*
 * Binds SortModel categories into cells with an icon, a name and a background drawable. The
 * background is picked by position from one of two fixed tables, and the type field chooses which
 * table. Icons starting with "img" load from Msgs.BANNER_IMAGE, other paths load from Msgs.IMAGE,
 * and a null path shows the book_empty placeholder. Cell taps hand the view to OnSortItemListener.
 * setData swaps the list without notifying, so the caller refreshes the RecyclerView.
 */
package com.calrerel.ui.adapter.sort;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.http.Msgs;
import com.calrerel.model.sort.SortModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类通用Adapter
 */
public class CommonSortAdapter extends
        RecyclerView.Adapter<CommonSortAdapter.CommonSortHolder> {
    private Context context;
    private List<SortModel> data = new ArrayList<>();
    private OnSortItemListener sortItemListener;
    /**
     * Only 0 selects menBg. Any nonzero value, not just 1, selects woMenBg.
     */
    private int type = 0; //0为men,1为wo_men

    //背景
    private int[] menBg = new int[]{
            R.drawable.men_1,
            R.drawable.men_3,
            R.drawable.men_4,
            R.drawable.men_5,
            R.drawable.men_6,
            R.drawable.men_7,
            R.drawable.men_8,
            R.drawable.men_9,
            R.drawable.men_5,
            R.drawable.men_7,
            R.drawable.men_1,
            R.drawable.men_9,
            R.drawable.men_6,
            R.drawable.men_1,};
    /**
     * Each entry is the background for the cell at the same position. This table has 16 entries
     * and menBg has 14, so how many categories get a table entry depends on the type.
     */
    private int[] woMenBg = new int[]{
            R.drawable.women_1,
            R.drawable.women_2,
            R.drawable.women_3,
            R.drawable.women_4,
            R.drawable.women_5,
            R.drawable.women_6,
            R.drawable.women_7,
            R.drawable.women_8,
            R.drawable.men_9,
            R.drawable.women_2,
            R.drawable.women_5,
            R.drawable.women_7,
            R.drawable.women_1,
            R.drawable.men_9,
            R.drawable.women_6,
            R.drawable.women_1,};

    public void setSortItemListener(OnSortItemListener sortItemListener) {
        this.sortItemListener = sortItemListener;
    }

    public CommonSortAdapter(Context context, List<SortModel> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
    }

    public void setData(List<SortModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public CommonSortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sort_recyclerview_item, parent, false);
        return new CommonSortHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonSortHolder holder, int position) {
        SortModel sort = data.get(position);
        String image = sort.getImage();
        // A null path skips the URL building and loads the placeholder drawable straight away.
        if (image != null) {
            if (image.startsWith("img")) {
                Glide.with(context).load(Msgs.BANNER_IMAGE +
                        sort.getImage()).error(R.drawable.book_empty).into(holder.imageView);
            } else {
                Glide.with(context).load(Msgs.IMAGE +
                        sort.getImage()).error(R.drawable.book_empty).into(holder.imageView);
            }
        } else {
            Glide.with(context).load(R.drawable.book_empty).into(holder.imageView);
        }

        // A position past the end of the chosen table falls back to woMenBg[5] whatever the type.
        // For example, with type 0 and position 14, the index is past menBg's last index of 13, so
        // women_6 is used.
        if (position < (type == 0 ? menBg.length : woMenBg.length)) {
            if (type == 0) {
                holder.linearLayout.setBackground(context.getResources().getDrawable(menBg[position]));
            } else {
                holder.linearLayout.setBackground(context.getResources().getDrawable(woMenBg[position]));
            }
        } else holder.linearLayout.setBackground(context.getResources().getDrawable(woMenBg[5]));

        // The name is set on every bind, so a recycled cell never keeps its old text.
        holder.tv_name.setText(sort.getName());
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero cells.
        if (data != null && data.size() >= 1) {
            return data.size();
        }
        return 0;
    }

    /**
     * The listener gets only the tapped cell view, so it has to look up the category itself.
     */
    public interface OnSortItemListener {
        void onSortItem(View view);
    }

    public class CommonSortHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout linearLayout;
        private ImageView imageView;
        private TextView tv_name;

        public CommonSortHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.sort_linearLayout);
            imageView = itemView.findViewById(R.id.sort_iv);
            tv_name = itemView.findViewById(R.id.sort_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while no sort listener has been set.
            if (sortItemListener != null) {
                sortItemListener.onSortItem(v);
            }
        }
    }
}
