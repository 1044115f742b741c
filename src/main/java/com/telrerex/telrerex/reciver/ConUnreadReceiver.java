/*
 * Turns each broadcast it receives into an onUnreadChanged call on the listener passed at
 * construction, and logs a debug line first.
 */
package com.telrerex.telrerex.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrerex.telrerex.util.AppLog;

/**
 * 消息未读数变化的接受者
 */

public class ConUnreadReceiver extends BroadcastReceiver {

    private UnreadChangedListener mListener;

    public ConUnreadReceiver(UnreadChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, broadcasts are ignored, including the log line.
        if (mListener != null) {
            AppLog.Logd("Fly", "ConUnreadReceiver");
            mListener.onUnreadChanged();
        }
    }
}
