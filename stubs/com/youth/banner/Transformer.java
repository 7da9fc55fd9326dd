// A small working replacement of the Banner 1.x library (com.youth.banner), written from its callers.
package com.youth.banner;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page animations a {@link Banner} can use.
 */
public class Transformer {

    /** Plain sliding, as the pager does by itself. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
        }
    }
}
