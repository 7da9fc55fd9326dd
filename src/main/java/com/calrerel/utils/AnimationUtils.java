package com.calrerel.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Animations built in code.
 */
public class AnimationUtils {

    /**
     * One turn from 0 to degrees about the view's centre, for the "change batch" icons.
     */
    public static Animation rotateAnim(int degrees) {
        RotateAnimation animation = new RotateAnimation(0, degrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
