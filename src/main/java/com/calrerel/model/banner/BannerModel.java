package com.calrerel.model.banner;

/**
 * One banner image: img is its path on the server.
 */
public class BannerModel {

    private String img;

    public String getImg() {
        return img;
    }
}
