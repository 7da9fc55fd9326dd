/*
 * Supplies chapter rows to a ListView. Inflated rows are reused by keeping a holder in each row's
 * tag. A row's text is red only while isRead is true and the row's chapter id matches the id given
 * to setSelectPosition. Each bind installs a new click listener that reports the row view and its
 * index.
 */
package com.calrerel.ui.adapter.listContent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.model.book.BookChapterModel;

import java.util.List;

/**
 * 目录列表适配器
 * The chapter whose id was given to setSelectPosition (while the book is being read) is drawn in
 * red, all others in black.
 */
public class ListChapterAdapter extends BaseAdapter {

    private Context context;
    private List<BookChapterModel> data;
    /**
     * This starts at 0 and isRead starts false, so no row is red until setSelectPosition is
     * called.
     */
    private int chapterId;
    private boolean isRead;
    private ListChapterListener listChapterListener;

    public ListChapterAdapter(Context context, List<BookChapterModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<BookChapterModel> data) {
        this.data = data;
    }

    /**
     * chapterId is a chapter's id, not a row index. Only stores it; the caller notifies.
     */
    public void setSelectPosition(int chapterId, boolean isRead) {
        this.chapterId = chapterId;
        this.isRead = isRead;
    }

    public void setListChapterListener(ListChapterListener listChapterListener) {
        this.listChapterListener = listChapterListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index also serves as the item id, so ids follow the order of the list and not
        // the chapters.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a new row is inflated and its
        // holder is stored as the tag; otherwise the stored holder is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_chapter_item, parent, false);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.list_chapter_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookChapterModel model = data.get(position);
        holder.tv_name.setText(model.getChaptername());
        // Both branches set a colour because a recycled row may still be red from another chapter.
        // Example: after setSelectPosition(202, true), only the row whose chapter id is 202 turns
        // red.
        if (isRead && model.getChapterid() == chapterId) {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
        }
        // The listener is set again on every bind, so the captured position matches the row now
        // shown and not the one the view held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the row as displayed.
                if (listChapterListener != null)
                    listChapterListener.onItemClick(v, position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;
    }

    public interface ListChapterListener {
        void onItemClick(View view, int position);
    }
}
