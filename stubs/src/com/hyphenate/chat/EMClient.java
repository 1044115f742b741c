/*
 * Stand-in for the instant-messaging SDK (com.hyphenate): the sign-in and messaging service is not
 * rebuilt here (the served SDK is native Android code that needs its cloud). Sign-in accepts any
 * non-empty user and password, callbacks run on the calling thread, and messages are kept in memory.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

/**
 * The chat service's entry point: sign-in, sign-out and the managers.
 */
public class EMClient {

    /** Error codes passed to EMCallBack.onError. */
    private static final int INVALID_USER_NAME = 101;
    private static final int INVALID_PASSWORD = 102;

    private static final EMClient sInstance = new EMClient();

    private final EMChatManager mChatManager = new EMChatManager();
    private final EMGroupManager mGroupManager = new EMGroupManager();
    private String mCurrentUser;
    private String mCurrentUserNick;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return sInstance;
    }

    /**
     * Signs in; any non-empty user name and password are accepted. When another user was signed in,
     * that user's conversations are dropped.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username)) {
            callback.onError(INVALID_USER_NAME, "invalid user name");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            callback.onError(INVALID_PASSWORD, "invalid password");
            return;
        }
        synchronized (this) {
            if (mCurrentUser != null && !mCurrentUser.equals(username)) {
                mChatManager.clear();
            }
            mCurrentUser = username;
            mCurrentUserNick = null;
        }
        callback.onSuccess();
    }

    /** Signs out and drops the conversations; unbindToken has no meaning here (no push service). */
    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            mCurrentUser = null;
            mCurrentUserNick = null;
            mChatManager.clear();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The signed-in user's name, or null. */
    public synchronized String getCurrentUser() {
        return mCurrentUser;
    }

    /** Records the signed-in user's nickname; false when nobody is signed in. */
    public synchronized boolean updateCurrentUserNick(String nickname) {
        if (mCurrentUser == null) {
            return false;
        }
        mCurrentUserNick = nickname;
        return true;
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public EMGroupManager groupManager() {
        return mGroupManager;
    }
}
