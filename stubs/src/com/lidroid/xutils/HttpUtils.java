/*
 * Stand-in for the xUtils HTTP client (not served by any registry this build reaches), with only
 * the call the app makes: a multipart/form-data POST of RequestParams, sent over
 * HttpURLConnection off the main thread, its answer handed to the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends each request on a new thread and hands the answer to the callback on the main thread.
 * Unlike xUtils, send returns nothing instead of a handler, and the callback gets no onStart or
 * onLoading calls. Every body goes out as multipart/form-data, even when it has no file, where
 * xUtils would URL-encode a body of text fields only.
 */
public class HttpUtils {
    private static final String BOUNDARY = "----xutils-stand-in-boundary";

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> info = new ResponseInfo<>(post(method, url, params));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String post(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method.name());
        conn.setDoOutput(true);
        for (String[] header : params.getHeaders()) {
            conn.setRequestProperty(header[0], header[1]);
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (Object[] part : params.getBodyParameters()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"")
                    .getBytes("UTF-8"));
            if (part[1] instanceof File) {
                File file = (File) part[1];
                out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
            } else {
                out.write(("\r\n\r\n" + part[1]).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            throw new HttpException("HTTP " + code);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        copy(in, body);
        in.close();
        return body.toString("UTF-8");
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
