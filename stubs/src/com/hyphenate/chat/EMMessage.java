/*
 * Stand-in for the instant-messaging SDK (com.hyphenate): the sign-in and messaging service is not
 * rebuilt here (the served SDK is native Android code that needs its cloud). Sign-in accepts any
 * non-empty user and password, callbacks run on the calling thread, and messages are kept in memory.
 */
package com.hyphenate.chat;

/**
 * A text message, sent by this user (Direct.SEND) or received from a peer (Direct.RECEIVE).
 */
public class EMMessage {

    /**
     * Text only. Unlike the SDK's message, there is no id, time, status or chat type.
     */
    public enum Direct {
        SEND, RECEIVE
    }

    private final Direct mDirect;
    private final String mFrom;
    private final String mTo;
    private final EMTextMessageBody mBody;
    /** Received messages start unread; EMConversation.markAllMessagesAsRead clears it. */
    boolean mUnread;

    private EMMessage(Direct direct, String from, String to, String content) {
        mDirect = direct;
        mFrom = from;
        mTo = to;
        mBody = new EMTextMessageBody(content);
        mUnread = direct == Direct.RECEIVE;
    }

    /** A text message from the signed-in user to the given user, to pass to sendMessage. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Direct.SEND, EMClient.getInstance().getCurrentUser(), username, content);
    }

    static EMMessage createTxtReceiveMessage(String content, String from, String to) {
        return new EMMessage(Direct.RECEIVE, from, to, content);
    }

    public Direct direct() {
        return mDirect;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public EMTextMessageBody getBody() {
        return mBody;
    }
}
