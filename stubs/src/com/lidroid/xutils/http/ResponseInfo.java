/*
 * Stand-in for the xUtils HTTP client's answer (see com.lidroid.xutils.HttpUtils).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
