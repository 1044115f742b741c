package com.telrerex.telrerex.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.telrerex.telrerex.util.AppLog;

import org.json.JSONException;

/**
 * Sends every request of the app through one Volley queue, each tagged with the context that sent it.
 */
public class RequestManager {
    private static RequestQueue mRequestQueue;

    public static void getRequestData(Context context, Response.Listener<Object> listener,
                                      Response.ErrorListener errorListener, RequestParam param) {
        try {
            // The tag is the sending context, which cancelRequests matches against.
            getRequestQueue(context).add(new ObjectRequest(param, listener, errorListener).setTag(context));
        } catch (JSONException e) {
            // The request is not queued, so neither listener is ever called.
            AppLog.Loge("szl", "JSONException:::" + e.getMessage());
        }
    }

    /**
     * Drops the answers still due to a screen that is going away, so no listener runs without it.
     */
    public static void cancelRequests(Context context) {
        // Before the first request there is no queue and nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(context);
        }
    }

    /**
     * Built once from the application context, so the shared queue holds no activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }
}
