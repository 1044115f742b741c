/*
 * Data holder for one order: identifiers, member and department images and texts, a time, a
 * contact phone, a status code, a URL and a label. Each field is private with a matching getter
 * and setter, and ReqOrder wraps a list of these together with the code and message inherited from
 * Bean.
 */
package com.telrerex.telrerex.bean;

public class Order extends Bean {
    /**
     * Two identifiers exist side by side, the string mId and the int mOrderId; an unset mId reads
     * null while an unset mOrderId reads 0.
     */
    private String mId;
    /**
     * Int field, so an unset value reads 0 rather than null.
     */
    private int mCollectCode;
    private String mMemberImg;
    private String mMemberIntro;
    private String mDepartImg;
    private String mDepartIntro;
    private int mOrderId;
    private String mOrderSn; //订单编号
    /**
     * Kept as text; nothing here parses or formats it.
     */
    private String mTime; //时间
    private String mContacts; //用户电话
    /**
     * Plain int with no mapping in this class, so an unset status reads 0.
     */
    private int mStatus; //处理状态
    private String mUrl;
    private String mLabel;

    public String getmLabel() {
        return mLabel;
    }

    /**
     * The parameter is spelled differently from the field, but the value is stored in mLabel and
     * read back by getmLabel.
     */
    public void setmLabel(String mLable) {
        this.mLabel = mLable;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }


    public int getmCollectCode() {
        return mCollectCode;
    }

    public void setmCollectCode(int mCollectCode) {
        this.mCollectCode = mCollectCode;
    }

    public String getmMemberImg() {
        return mMemberImg;
    }

    public void setmMemberImg(String mMemberImg) {
        this.mMemberImg = mMemberImg;
    }

    public String getmMemberIntro() {
        return mMemberIntro;
    }

    public void setmMemberIntro(String mMemberIntro) {
        this.mMemberIntro = mMemberIntro;
    }

    public String getmDepartImg() {
        return mDepartImg;
    }

    public void setmDepartImg(String mDepartImg) {
        this.mDepartImg = mDepartImg;
    }

    public String getmDepartIntro() {
        return mDepartIntro;
    }

    public void setmDepartIntro(String mDepartIntro) {
        this.mDepartIntro = mDepartIntro;
    }

    public int getmOrderId() {
        return mOrderId;
    }

    public void setmOrderId(int mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getmOrderSn() {
        return mOrderSn;
    }

    public void setmOrderSn(String mOrderSn) {
        this.mOrderSn = mOrderSn;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmContacts() {
        return mContacts;
    }

    public void setmContacts(String mContacts) {
        this.mContacts = mContacts;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }
}
