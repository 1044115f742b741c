/*
 * Holds three integer counts named in, out and line, each reading 0 until set, alongside Bean's
 * code and message.
 */
package com.telrerex.telrerex.bean;

public class OrderNum extends Bean {
    private int mInNum;
    private int mOutNum;
    private int mLineNum;

    public int getmInNum() {
        return mInNum;
    }

    public void setmInNum(int mInNum) {
        this.mInNum = mInNum;
    }

    public int getmOutNum() {
        return mOutNum;
    }

    public void setmOutNum(int mOutNum) {
        this.mOutNum = mOutNum;
    }

    public int getmLineNum() {
        return mLineNum;
    }

    public void setmLineNum(int mLineNum) {
        this.mLineNum = mLineNum;
    }
}
