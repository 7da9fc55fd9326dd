package com.calrerel.utils;

import java.security.MessageDigest;

/**
 * MD5 of a text, as the server expects passwords.
 */
public class MD5Utils {

    /**
     * MD5 of text encoded with charsetName, as 32 lower-case hex digits.
     */
    public static String MD5Encode(String text, String charsetName) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(charsetName));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
