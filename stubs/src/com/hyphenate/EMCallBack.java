/*
 * Stand-in for the instant-messaging SDK (com.hyphenate): the sign-in and messaging service is not
 * rebuilt here (the served SDK is native Android code that needs its cloud). Sign-in accepts any
 * non-empty user and password, callbacks run on the calling thread, and messages are kept in memory.
 */
package com.hyphenate;

/**
 * Result of an asynchronous call of the chat service.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
