/*
 * Wraps a list of Order records with the code and message inherited from Bean; the list is null
 * until assigned.
 */
package com.telrerex.telrerex.bean.req;

import com.telrerex.telrerex.bean.Bean;
import com.telrerex.telrerex.bean.Order;

import java.util.ArrayList;

public class ReqOrder extends Bean {
    private ArrayList<Order> mArrayList;

    public ArrayList<Order> getmArrayList() {
        return mArrayList;
    }

    public void setmArrayList(ArrayList<Order> mArrayList) {
        this.mArrayList = mArrayList;
    }
}
