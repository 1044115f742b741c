/*
 * Stand-in for the instant-messaging SDK (com.hyphenate): the sign-in and messaging service is not
 * rebuilt here (the served SDK is native Android code that needs its cloud). Sign-in accepts any
 * non-empty user and password, callbacks run on the calling thread, and messages are kept in memory.
 */
package com.hyphenate.chat;

/**
 * Group chats. The app has none and this stand-in keeps no groups.
 */
public class EMGroupManager {

    EMGroupManager() {
    }

    /** Loads the stored groups into memory; this stand-in stores none, so there is nothing to load. */
    public void loadAllGroups() {
    }
}
