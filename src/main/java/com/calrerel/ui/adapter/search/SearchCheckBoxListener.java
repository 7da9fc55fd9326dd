/*
 * Reports which search row's shelf checkbox changed and its new state.
 */
package com.calrerel.ui.adapter.search;

public interface SearchCheckBoxListener {
    void onCheckBox(int position, boolean checked);
}
