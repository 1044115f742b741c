/*
 * Stand-in for the instant-messaging SDK (com.hyphenate): the sign-in and messaging service is not
 * rebuilt here (the served SDK is native Android code that needs its cloud). Sign-in accepts any
 * non-empty user and password, callbacks run on the calling thread, and messages are kept in memory.
 * The served UI kit (easeui 3.9.2) keeps EaseConstant in another package, so the two easeui
 * classes the app uses are written here too.
 */
package com.hyphenate.easeui;

/**
 * Keys shared with the chat screens.
 */
public class EaseConstant {

    /** The extra naming the peer a chat screen opens with. */
    public static final String EXTRA_USER_ID = "userId";
}
