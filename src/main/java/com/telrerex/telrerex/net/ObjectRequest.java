/*
 * Volley request whose response body is turned into an object by a parser named in its
 * RequestParam. The constructor takes the URL from the param and serializes any JSON body.
 * getHeaders adds login headers. parseNetworkResponse picks either the raw text or a parsed
 * object, and deliverResponse then passes non-null results to the listener.
 */
package com.telrerex.telrerex.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.telrerex.telrerex.net.pscontrol.DeliverParser;
import com.telrerex.telrerex.net.pscontrol.IDeliverParser;
import com.telrerex.telrerex.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectRequest extends JsonRequest<Object> {
    private Response.Listener<Object> mListener;
    private RequestParam mRequestParam;

    public ObjectRequest(int method,
                         RequestParam requestParam, JSONObject jsonRequest,
                         Response.Listener<Object> listener,
                         Response.ErrorListener errorListener) {

        // A null jsonRequest becomes a null body string.
        super(method, requestParam.buildRequestUrl(), (jsonRequest == null) ? null
                : jsonRequest.toString(), listener, errorListener);
        mListener = listener;
        mRequestParam = requestParam;

    }


    // an undefined method (-1) falls back to GET
    public ObjectRequest(RequestParam requestParam,
                         Response.Listener<Object> listener,
                         Response.ErrorListener errorListener) throws JSONException {

        this((requestParam.requestMethod() == -1) ? Request.Method.GET : requestParam.requestMethod(),
                requestParam, null, listener, errorListener);

    }

    // header 设置
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = null;
        // When logged in, the headers are a fresh map holding only the token and id, not merged
        // with super's; the log prints just the key names.
        if (mRequestParam.ismIsLogin()) {
            headers = new HashMap<>();
            headers.put("mt-token", mRequestParam.getmToken());
            headers.put("mt-id", mRequestParam.getmId());
            Log.d("Fly", headers.keySet().toString());
        } else {
            headers = super.getHeaders();
        }


        return headers;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {


        try {


            // The charset comes from the Content-Type header, falling back to Volley's default
            // when none is given.
            String jsonStr = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            IDeliverParser deliverParser = DeliverParser.newDeliverParser();
            Object object;
            // Without a parser class name the result is the raw string; otherwise DeliverParser
            // resolves the parser by class name and parses the text.
            if (mRequestParam.getmParserClassName() == null) {

                object = jsonStr;
            } else {

                object = deliverParser.deliverJson(mRequestParam.getmParserClassName() ,jsonStr);
            }
            AppLog.Loge("szl",object.toString());
            // The cache entry is built from the response headers so Volley can reuse it.
            return Response.success(object,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected void deliverResponse(Object response) {
        // Null results are dropped, so the listener is never called with null.
        if (response != null) {
            AppLog.Logd("response===" + response.toString());
            mListener.onResponse(response);

        }
    }


}
