package com.telrerex.telrerex.bean;

/**
 * One home banner: its image and the page it links to.
 */
public class Banner {
    private String mImageUrl;
    private String mUrl;

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}
