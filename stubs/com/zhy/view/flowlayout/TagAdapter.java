// A small working replacement of the FlowLayout library (com.zhy.view.flowlayout), written from its callers.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Makes the tag views of a {@link TagFlowLayout} from a list it keeps a reference to; after the
 * list changes, notifyDataChanged() redraws the tags.
 */
public abstract class TagAdapter<T> {

    private final List<T> datas;
    private OnDataChangedListener onDataChangedListener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /** Makes the view of the tag at position. */
    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    interface OnDataChangedListener {
        void onChanged();
    }
}
