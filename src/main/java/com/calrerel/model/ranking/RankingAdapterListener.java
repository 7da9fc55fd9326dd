/*
 * Callback contract that hands a listener the View of the ranking item that was clicked.
 */
package com.calrerel.model.ranking;

import android.view.View;

public interface RankingAdapterListener {
    void onItemClickListener(View view);
}
