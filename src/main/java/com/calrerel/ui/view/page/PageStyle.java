/*
 * Fixed set of reading themes, each pairing a background colour with a text colour that
 * PageLoader.applyColors uses when night mode is off.
 */
package com.calrerel.ui.view.page;

import android.graphics.Color;

/**
 * 阅读页的背景风格：每种一个背景色和一个字体色
 */
public enum PageStyle {
    BG_0(Color.parseColor("#F7F2E8"), Color.parseColor("#2D2D2D")),
    BG_1(Color.parseColor("#E6F0DC"), Color.parseColor("#2F3B26")),
    BG_2(Color.parseColor("#D8E4F0"), Color.parseColor("#22303C")),
    BG_3(Color.parseColor("#F0DCDC"), Color.parseColor("#3C2424")),
    BG_4(Color.parseColor("#3A3A3A"), Color.parseColor("#C8C8C8"));

    /**
     * Packed ARGB ints from Color.parseColor, computed once when the enum is initialised.
     */
    private final int bgColor;
    private final int fontColor;

    PageStyle(int bgColor, int fontColor) {
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }
}
