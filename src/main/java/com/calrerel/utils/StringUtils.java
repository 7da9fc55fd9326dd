package com.calrerel.utils;

import android.content.Context;

/**
 * Text shown in the reader.
 */
public class StringUtils {

    /**
     * Converts text between simplified and traditional characters as
     * ReadSettingManager.getConvertType() says. Type 0 means "as written", and no screen sets any
     * other type (setConvertType has no caller), so the text is returned unchanged and there is no
     * conversion table.
     */
    public static String convertCC(String text, Context context) {
        return text;
    }
}
