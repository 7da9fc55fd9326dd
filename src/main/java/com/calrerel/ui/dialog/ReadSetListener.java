/*
 * Callback for the reading settings dialog's font size and background choices.
 */
package com.calrerel.ui.dialog;

import com.calrerel.ui.view.page.PageStyle;

public interface ReadSetListener {
    void onClickSize(int size); //适当修改字体大小事件
    void onClickBg(PageStyle pageStyle); //设置背景风格
}
