package com.telrerex.telrerex.bean;

/**
 * One item of the article, category and logo lists.
 */
public class CommonBean extends Bean {
    private String mLabel;
    private String mIcon;
    private String mUrl;
    private String mTime;
    private String mId;
    private int mCollectedCode;

    public String getmLabel() {
        return mLabel;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public String getmIcon() {
        return mIcon;
    }

    public void setmIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public int getmCollectedCode() {
        return mCollectedCode;
    }

    public void setmCollectedCode(int mCollectedCode) {
        this.mCollectedCode = mCollectedCode;
    }
}
