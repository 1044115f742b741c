package com.telrerex.telrerex.reciver;

/**
 * 消息未读数变化的监听器
 */

public interface UnreadChangedListener {

    /** 未读数变化 */
    void onUnreadChanged();
}
