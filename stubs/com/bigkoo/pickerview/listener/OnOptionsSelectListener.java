// A small working replacement of the Android-PickerView library (com.bigkoo.pickerview), written from its callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Hears the confirmed choice of an {@link com.bigkoo.pickerview.view.OptionsPickerView}: the index
 * in each of the (up to three) lists, 0 for a list not given, and the view that confirmed it.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
