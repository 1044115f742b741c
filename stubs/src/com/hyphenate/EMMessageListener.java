/*
 * Stand-in for the instant-messaging SDK (com.hyphenate): the sign-in and messaging service is not
 * rebuilt here (the served SDK is native Android code that needs its cloud). Sign-in accepts any
 * non-empty user and password, callbacks run on the calling thread, and messages are kept in memory.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Told about messages that arrive for the signed-in user.
 */
public interface EMMessageListener {

    /**
     * The SDK's listener has more callbacks than this one.
     */
    void onMessageReceived(List<EMMessage> messages);
}
