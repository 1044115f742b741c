/*
 * Realm-stored contact keyed by phone number, with an icon and a nickname; ContactsParser builds
 * one per JSON entry and Utility.copyContact copies one field by field into a new object.
 */
package com.hyphenate.easeui;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Contact extends RealmObject {

    /**
     * Realm keeps primary keys unique, so two contacts cannot share a phone number in the same
     * Realm.
     */
    @PrimaryKey
    private String mContactPhone;

    private String mIcon;
    private String mNickName;

    public String getmContactPhone() {
        return mContactPhone;
    }

    public void setmContactPhone(String mContactPhone) {
        this.mContactPhone = mContactPhone;
    }

    public String getmIcon() {
        return mIcon;
    }

    public void setmIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }
}
