/*
 * Wraps a list of CommonBean items with the code and message inherited from Bean; the list stays
 * null until set.
 */
package com.telrerex.telrerex.bean.req;

import com.telrerex.telrerex.bean.Bean;
import com.telrerex.telrerex.bean.CommonBean;

import java.util.ArrayList;

public class ReqCommonBean extends Bean {
    private ArrayList<CommonBean> mArrayList;

    public ArrayList<CommonBean> getmArrayList() {
        return mArrayList;
    }

    public void setmArrayList(ArrayList<CommonBean> mArrayList) {
        this.mArrayList = mArrayList;
    }
}
