/*
 * Stand-in for the xUtils HTTP client's method names (see com.lidroid.xutils.HttpUtils).
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        /**
         * xUtils also has GET, PUT and others.
         */
        POST
    }
}
