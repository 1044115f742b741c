package com.telrerex.telrerex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.telrerex.telrerex.db.DemoDBManager;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.ReciverAction;

import java.util.List;

/**
 * Ties the app to the chat service: the current chat user, incoming messages and logout.
 */
public class DemoHelper {

    private static final String PREF_USERNAME = "username";

    private static DemoHelper instance = null;

    private Context mAppContext;
    private String mUsername;
    private UserProfileManager mUserProManager;
    private EMMessageListener mMessageListener;

    private DemoHelper() {
    }

    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * Starts listening to the chat service: every arrival of messages sends
     * ReciverAction.UNREAD_CHANGED_ACTION.
     */
    public void init(Context context) {
        mAppContext = context.getApplicationContext();
        if (mMessageListener == null) {
            mMessageListener = new EMMessageListener() {
                @Override
                public void onMessageReceived(List<EMMessage> messages) {
                    AppLog.Logd("Fly", "onMessageReceived:" + messages.size());
                    Intent intent = new Intent(ReciverAction.UNREAD_CHANGED_ACTION);
                    intent.setPackage(mAppContext.getPackageName());
                    mAppContext.sendBroadcast(intent);
                }
            };
            EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        }
    }

    Context getContext() {
        return mAppContext;
    }

    /**
     * 设置当前用户名 (kept in the app's preferences; null forgets it)
     */
    public void setCurrentUserName(String username) {
        mUsername = username;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mAppContext).edit();
        if (username == null) {
            editor.remove(PREF_USERNAME);
        } else {
            editor.putString(PREF_USERNAME, username);
        }
        editor.commit();
    }

    /**
     * 获取当前用户名
     */
    public String getCurrentUserName() {
        if (mUsername == null) {
            mUsername = PreferenceManager.getDefaultSharedPreferences(mAppContext).getString(PREF_USERNAME, null);
        }
        return mUsername;
    }

    public synchronized UserProfileManager getUserProfileManager() {
        if (mUserProManager == null) {
            mUserProManager = new UserProfileManager();
        }
        return mUserProManager;
    }

    /**
     * Logs out of the chat service; on success forgets the user name and closes the contacts store
     * before calling back.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {

            @Override
            public void onSuccess() {
                setCurrentUserName(null);
                DemoDBManager.getInstance().closeDB();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }
}
