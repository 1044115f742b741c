package com.telrerex.telrerex.bean;

/**
 * The logged-in member as the login and user-info replies describe it.
 */
public class UserInfo extends Bean {
    private String mId;
    private String mPhone;
    private String mNickName;
    private String mIcon;
    private String mPushKey;
    private String mToken;
    private String mCompanyName;
    private String mPosition;
    private String mEmail;
    private String mRole;
    private String mSalesMan;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public String getmIcon() {
        return mIcon;
    }

    public void setmIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getmPushKey() {
        return mPushKey;
    }

    public void setmPushKey(String mPushKey) {
        this.mPushKey = mPushKey;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getmCompanyName() {
        return mCompanyName;
    }

    public void setmCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public String getmPosition() {
        return mPosition;
    }

    public void setmPosition(String mPosition) {
        this.mPosition = mPosition;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getmRole() {
        return mRole;
    }

    public void setmRole(String mRole) {
        this.mRole = mRole;
    }

    public String getmSalesMan() {
        return mSalesMan;
    }

    public void setmSalesMan(String mSalesMan) {
        this.mSalesMan = mSalesMan;
    }
}
