/*
 * Stand-in for the instant-messaging SDK (com.hyphenate): the sign-in and messaging service is not
 * rebuilt here (the served SDK is native Android code that needs its cloud). Sign-in accepts any
 * non-empty user and password, callbacks run on the calling thread, and messages are kept in memory.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversations per peer, sending, and the listeners told about incoming messages. Everything is in
 * memory and runs on the calling thread.
 */
public class EMChatManager {

    private final Map<String, EMConversation> mConversations = new LinkedHashMap<>();
    private final List<EMMessageListener> mListeners = new ArrayList<>();

    EMChatManager() {
    }

    /** Loads the stored conversations into memory; this stand-in keeps them in memory already. */
    public void loadAllConversations() {
    }

    /** The conversation with the given peer, created empty when there is none yet. */
    public synchronized EMConversation getConversation(String username) {
        // Unlike this stub, the SDK's one-argument getConversation gives null when there is no
        // conversation yet.
        EMConversation conversation = mConversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            mConversations.put(username, conversation);
        }
        return conversation;
    }

    /** Adds the message to the conversation with its receiver. */
    public void sendMessage(EMMessage message) {
        // Only appended here: nobody receives it, and no status or callback follows, unlike the
        // SDK, which sends it to the server.
        getConversation(message.getTo()).appendMessage(message);
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        mListeners.remove(listener);
    }

    /** Unread received messages over all conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : mConversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Stand-in only: delivers a text message from the given peer to the signed-in user, as the chat
     * server would. It lands unread in the conversation with that peer and every message listener's
     * onMessageReceived is called on the calling thread.
     */
    public EMMessage deliverIncomingTextMessage(String from, String content) {
        EMMessage message = EMMessage.createTxtReceiveMessage(content, from, EMClient.getInstance().getCurrentUser());
        getConversation(from).appendMessage(message);
        List<EMMessageListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
        return message;
    }

    /** Forgets the signed-in user's conversations (on logout or a sign-in by another user). */
    synchronized void clear() {
        mConversations.clear();
    }
}
