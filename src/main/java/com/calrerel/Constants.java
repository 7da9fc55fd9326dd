/*
 * Shared string identifiers (one app ID and several position IDs) that other classes read by name
 * as compile-time constants.
 */
package com.calrerel;

public class Constants {
    /**
     * As static final String literals, these values are inlined into the classes that use them, so
     * changing one means recompiling those classes.
     */
    public static final String APPID = "YOUR_APP_ID";
    public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";
    public static final String ContentADPosID = "YOUR_CONTENT_AD_POS_ID";
    public static final String NativeExpressPosID = "YOUR_NATIVE_EXPRESS_POS_ID";
    public static final String BannerPosID = "YOUR_BANNER_POS_ID";
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
    public static final String NativePosID = "YOUR_NATIVE_POS_ID";
    public static final String NativeExpressSupportVideoPosID = "YOUR_NATIVE_EXPRESS_VIDEO_POS_ID";//模板渲染 支持视频
    public static final String NativeVideoPosID = "YOUR_NATIVE_VIDEO_POS_ID";
}
