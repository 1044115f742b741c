/*
 * Responds to any broadcast it receives by asking RequestUtil to fetch contacts with the receiving
 * context.
 */
package com.telrerex.telrerex.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrerex.telrerex.util.RequestUtil;

/**
 *   更新联系人的接受者
 */

public class UpdateContactReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context skips the request.
        if(context != null) {
            RequestUtil.requestContacts(context);
        }
    }
}
