// A plain stand-in for the GDT ad service (com.qq.e): the ad network always answers "no ad".
package com.qq.e.comm.util;

/**
 * Why no ad came.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The answer of this stand-in to every ad request. */
    public static AdError noAd() {
        return new AdError(5004, "没有广告");
    }
}
