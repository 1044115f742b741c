/*
 * Persists the logged-in user's profile, a first-launch flag and a last-update time in one
 * app-private SharedPreferences file through a process-wide singleton. getInstance creates the
 * instance on its first call from the application context and returns the same one afterwards.
 * saveUser writes each UserInfo field under its own key, getUser rebuilds a UserInfo from those
 * keys, and clearUser removes them. Every write uses commit, so the data reaches disk before the
 * method returns. Renaming the file or any key constant leaves earlier saved values unreadable
 * here.
 */
package com.telrerex.telrerex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telrerex.telrerex.bean.UserInfo;

/**
 * SharePreferenceUtils
 */

public class SharePreferenceUtils {

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static SharePreferenceUtils sharePreferenceUtils = null;
    // 文件名称
    private static final String SP_FILE_NAME = "sino_star_sp";
    // sp标识
    private static final String USER_ID = "user_id";
    // sp标识
    private static final String USER_PHONE = "user_phone";
    // sp标识
    private static final String USER_ROLE = "user_role";
    // sp标识
    private static final String USER_NICK = "user_nick";
    // sp标识
    private static final String USER_ICON = "user_icon";
    // sp标识
    private static final String USER_PUSH_KEY = "user_push_key";
    // sp标识
    private static final String USER_TOKEN = "user_token";
    // sp标识
    private static final String USER_COMPANY_NAME = "user_company_name";
    // sp标识
    private static final String USER_POSITION = "user_position";
    // sp标识
    private static final String USER_EMAIL = "user_email";
    // sp标识
    private static final String SALES_MAN = "user_sales_man";
    // sp标识
    private static final String IS_FISRT = "is_first";
    // sp标识
    private static final String UPDATE_TIME = "update_time";

    private SharedPreferences mSharePreference = null;

    /**
     * Holds the application context supplied by getInstance, which outlives any single screen.
     */
    private Context mContext = null;

    /**
     * The constructor is private, so instances come only from getInstance. MODE_PRIVATE limits the
     * file to this app.
     */
    private SharePreferenceUtils(Context context) {
        mContext = context;
        mSharePreference = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance(Context context) {
        if (sharePreferenceUtils == null) {
            // Using the application context keeps the singleton from holding on to the caller's
            // Activity.
            sharePreferenceUtils = new SharePreferenceUtils(context.getApplicationContext());
        }
        return sharePreferenceUtils;
    }

    /**
     * These methods synchronize on the instance, so saveUser, clearUser and getUser never
     * interleave. The flag and time methods are not synchronized.
     */
    public synchronized void saveUser(UserInfo userInfo) {
        // A null UserInfo writes nothing and leaves any earlier profile in place. A null field is
        // passed to putString, which removes that key instead of storing a value.
        if (mSharePreference != null && userInfo != null) {
            SharedPreferences.Editor editor = mSharePreference.edit();
            editor.putString(USER_ID, userInfo.getmId());
            editor.putString(USER_PHONE, userInfo.getmPhone());
            editor.putString(USER_NICK, userInfo.getmNickName());
            editor.putString(USER_ICON, userInfo.getmIcon());
            editor.putString(USER_PUSH_KEY, userInfo.getmPushKey());
            editor.putString(USER_TOKEN, userInfo.getmToken());
            editor.putString(USER_COMPANY_NAME, userInfo.getmCompanyName());
            editor.putString(USER_POSITION, userInfo.getmPosition());
            editor.putString(USER_EMAIL, userInfo.getmEmail());
            editor.putString(USER_ROLE, userInfo.getmRole());
            editor.putString(SALES_MAN, userInfo.getmSalesMan());
            editor.commit();
        }
    }

    /**
     * Removes only the eleven profile keys that saveUser writes, so the first-launch flag and the
     * update time survive this call.
     */
    public synchronized void clearUser() {
        if (mSharePreference != null) {
            SharedPreferences.Editor editor = mSharePreference.edit();
            editor.remove(USER_ID);
            editor.remove(USER_PHONE);
            editor.remove(USER_NICK);
            editor.remove(USER_ICON);
            editor.remove(USER_PUSH_KEY);
            editor.remove(USER_TOKEN);
            editor.remove(USER_COMPANY_NAME);
            editor.remove(USER_POSITION);
            editor.remove(USER_EMAIL);
            editor.remove(USER_ROLE);
            editor.remove(SALES_MAN);
            editor.commit();
        }
    }

    /**
     * Reads every profile key with null as the default, then returns a UserInfo only when a user
     * id is present.
     */
    public synchronized UserInfo getUser() {
        if (mSharePreference != null) {
            String id = mSharePreference.getString(USER_ID, null);
            String phone = mSharePreference.getString(USER_PHONE, null);
            String icon = mSharePreference.getString(USER_ICON, null);
            String nick = mSharePreference.getString(USER_NICK, null);
            String push_key = mSharePreference.getString(USER_PUSH_KEY, null);
            String token = mSharePreference.getString(USER_TOKEN, null);
            String company_name = mSharePreference.getString(USER_COMPANY_NAME, null);
            String position = mSharePreference.getString(USER_POSITION, null);
            String email = mSharePreference.getString(USER_EMAIL, null);
            String role = mSharePreference.getString(USER_ROLE, null);
            String salesMan = mSharePreference.getString(SALES_MAN, null);
            UserInfo userInfo = new UserInfo();
            // The id marks a logged-in user. For example, after clearUser the id reads back as
            // null and the method returns null. Fields other than the id may still be null in a
            // returned object.
            if (!TextUtils.isEmpty(id)) {
                userInfo.setmId(id);
                userInfo.setmPhone(phone);
                userInfo.setmIcon(icon);
                userInfo.setmNickName(nick);
                userInfo.setmPushKey(push_key);
                userInfo.setmToken(token);
                userInfo.setmCompanyName(company_name);
                userInfo.setmPosition(position);
                userInfo.setmEmail(email);
                userInfo.setmRole(role);
                userInfo.setmSalesMan(salesMan);
                return userInfo;
            }
        }
        return null;
    }

    /**
     * 判断是否第一次
     */
    public Boolean isFirst() {
        // Defaults to true when the flag was never saved or the preferences are missing, so a
        // fresh install reads as a first launch.
        return mSharePreference != null ? mSharePreference.getBoolean(IS_FISRT, true) : true;
    }

    /**
     * 保存是否第一次的标记
     */
    public void saveIsFirst(Boolean isFirst) {
        // A null Boolean is ignored rather than unboxed, since unboxing null would throw
        // NullPointerException.
        if (mSharePreference != null && isFirst != null) {
            SharedPreferences.Editor editor = mSharePreference.edit();
            editor.putBoolean(IS_FISRT, isFirst);
            editor.commit();
        }
    }


    /**
     * 保存上次更新时间
     */
    public void saveUpdateTime(String time) {
        // A null time is ignored, so clearUpdateTime is the only way to remove a saved value.
        if (mSharePreference != null && time != null) {
            SharedPreferences.Editor editor = mSharePreference.edit();
            editor.putString(UPDATE_TIME, time);
            editor.commit();
        }
    }

    /**
     * 获取上次更新时间
     */
    public String getUpdateTime() {
        // Returns the stored string unchanged. Null means no time was saved or it has been
        // cleared.
        return mSharePreference != null ? mSharePreference.getString(UPDATE_TIME, null) : null;
    }


    /**
     * 清除上次更新时间
     */
    public void clearUpdateTime() {
        // Removing the key makes getUpdateTime return null again.
        if (mSharePreference != null) {
            SharedPreferences.Editor editor = mSharePreference.edit();
            editor.remove(UPDATE_TIME);
            editor.commit();
        }
    }
}
