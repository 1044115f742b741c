/*
 * Stand-in for the analytics cloud SDK (a hosted service, not served here and not rebuilt):
 * starting it does nothing, so the app starts as it does with the real service.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
