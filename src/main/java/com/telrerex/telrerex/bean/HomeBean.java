/*
 * Holds three phone-number strings and a list of Banner items, alongside the code and message it
 * inherits from Bean, and exposes each through a getter and setter.
 */
package com.telrerex.telrerex.bean;

import java.util.ArrayList;

public class HomeBean extends Bean  {
    private String mLineOrderPhone;
    private String mQiNeiPhone;
    private String mQiWaiPhone;
    /**
     * Null until setmArrayList is called, so readers must check before iterating.
     */
    private ArrayList<Banner> mArrayList;

    public String getmLineOrderPhone() {
        return mLineOrderPhone;
    }

    public void setmLineOrderPhone(String mLineOrderPhone) {
        this.mLineOrderPhone = mLineOrderPhone;
    }

    public String getmQiNeiPhone() {
        return mQiNeiPhone;
    }

    public void setmQiNeiPhone(String mQiNeiPhone) {
        this.mQiNeiPhone = mQiNeiPhone;
    }

    public String getmQiWaiPhone() {
        return mQiWaiPhone;
    }

    public void setmQiWaiPhone(String mQiWaiPhone) {
        this.mQiWaiPhone = mQiWaiPhone;
    }

    public ArrayList<Banner> getmArrayList() {
        return mArrayList;
    }

    public void setmArrayList(ArrayList<Banner> mArrayList) {
        this.mArrayList = mArrayList;
    }
}
