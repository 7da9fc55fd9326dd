// A plain stand-in for the GDT ad service (com.qq.e): the ad network always answers "no ad".
package com.qq.e.ads.nativ;

/**
 * The size asked for a native ad, in dp; FULL_WIDTH and AUTO_HEIGHT let the ad fill its place.
 * As no ad ever comes, the size is not used.
 */
public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
