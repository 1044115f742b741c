package com.telrerex.telrerex.util;

/**
 * Broadcast actions for the unread and contact receivers; sender and receiver must use the same
 * string.
 */
public class ReciverAction {
    public static final String UNREAD_CHANGED_ACTION = "com.telrerex.action.unread.changed";
    public static final String UPDATE_CONTACT_ACTION = "com.telrerex.action.update.contact";
}
