// A plain stand-in for the GDT ad service (com.qq.e): the ad network always answers "no ad".
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of one native ad. As no ad ever comes, none is made; render and destroy do nothing.
 */
public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }
}
