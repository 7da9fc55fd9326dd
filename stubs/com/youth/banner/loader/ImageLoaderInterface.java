// A small working replacement of the Banner 1.x library (com.youth.banner), written from its callers.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * Makes and fills the views a {@link com.youth.banner.Banner} shows.
 */
public interface ImageLoaderInterface<T extends View> extends Serializable {

    /** Shows the image at path in the view made by createImageView (or the banner's own ImageView). */
    void displayImage(Context context, Object path, T imageView);

    /** Makes the view for one image; null lets the banner use a plain ImageView. */
    T createImageView(Context context);
}
