/*
 * Wraps the Logger library in static methods for the verbose, error, info, warning and debug
 * levels. Each level has one overload with a tag argument and one without. Every method passes its
 * message string straight to the Logger call of the same level, so output format and filtering
 * follow how Logger is set up.
 */
package com.telrerex.telrerex.util;

import com.orhanobut.logger.Logger;

public class AppLog {

    public static final String TAG = "szl";

    private static final boolean DEBUG = true;

    public static final void Logv(String paramString) {
        Logger.v(paramString);
    }

    public static final void Logv(String tag, String paramString) {
        Logger.v(paramString);
    }

    public static final void Loge(String paramString) {
        Logger.e(paramString);
    }

    public static final void Loge(String tag, String paramString) {
        Logger.e(paramString);
    }

    public static final void Logi(String paramString) {
        Logger.i(paramString);
    }

    public static final void Logi(String tag, String paramString) {
        Logger.i(paramString);
    }

    public static final void Logw(String paramString) {
        Logger.w(paramString);
    }

    public static final void Logw(String tag, String paramString) {
        Logger.w(paramString);
    }

    public static final void Logd(String paramString) {
        Logger.d(paramString);
    }

    public static final void Logd(String tag, String paramString) {
        Logger.d(paramString);
    }
}
