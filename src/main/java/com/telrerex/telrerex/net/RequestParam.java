package com.telrerex.telrerex.net;

import com.android.volley.Request;

/**
 * What ObjectRequest needs to send a request: the address, the method, the parser of the reply
 * and, for a logged-in request, the member's token and id sent as headers.
 */
public class RequestParam implements IRequestParam {
    private HttpURL mHttpURL;
    /**
     * -1 until set: ObjectRequest then sends a GET.
     */
    private int mMethod = -1;
    private String mParserClassName;
    private boolean mIsLogin;
    private String mToken;
    private String mId;

    public void setmHttpURL(HttpURL mHttpURL) {
        this.mHttpURL = mHttpURL;
    }

    @Override
    public String buildRequestUrl() {
        // setmHttpURL must come first; with no HttpURL set this throws NullPointerException.
        return mHttpURL.getUrl();
    }

    public void setPostRequestMethod() {
        // Setting the method to POST is the only change offered; every other request keeps -1.
        mMethod = Request.Method.POST;
    }

    @Override
    public int requestMethod() {
        return mMethod;
    }

    public String getmParserClassName() {
        return mParserClassName;
    }

    public void setmParserClassName(String mParserClassName) {
        this.mParserClassName = mParserClassName;
    }

    public boolean ismIsLogin() {
        return mIsLogin;
    }

    public void setmIsLogin(boolean mIsLogin) {
        this.mIsLogin = mIsLogin;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }
}
