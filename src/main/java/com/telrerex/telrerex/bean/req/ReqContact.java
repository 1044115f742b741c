/*
 * Result of ContactsParser: Bean's code and message plus the parsed Contact list, which the
 * JSONObject overload always sets, possibly empty.
 */
package com.telrerex.telrerex.bean.req;

import com.hyphenate.easeui.Contact;
import com.telrerex.telrerex.bean.Bean;

import java.util.ArrayList;

public class ReqContact extends Bean {
    private ArrayList<Contact> mArrayList;

    public ArrayList<Contact> getmArrayList() {
        return mArrayList;
    }

    public void setmArrayList(ArrayList<Contact> mArrayList) {
        this.mArrayList = mArrayList;
    }
}
