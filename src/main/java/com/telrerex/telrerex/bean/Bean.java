package com.telrerex.telrerex.bean;

/**
 * Base of every parsed reply: the server's code and its message (the reply's "data" text).
 */
public class Bean {
    private int mCode;
    private String mMessage;

    public int getmCode() {
        return mCode;
    }

    public void setmCode(int mCode) {
        this.mCode = mCode;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }
}
