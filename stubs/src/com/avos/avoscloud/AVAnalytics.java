/*
 * Stand-in for the analytics cloud SDK's crash reporting (a hosted service, not served here and
 * not rebuilt): nothing is reported.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {

    public static void enableCrashReport(Context context, boolean enable) {
    }
}
