/*
 * Receives the tapped search-result row view from the adapter's holder.
 */
package com.calrerel.ui.adapter.search;

import android.view.View;

/**
 * description: 搜索结果接口
 */
public interface SearchResultListener {
    void onClickResult(View view);
}
