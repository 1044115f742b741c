/*
 * Contract for a request's URL and its Volley request method.
 */
package com.telrerex.telrerex.net;

public interface IRequestParam {
    /**
     * 获取你的请求Request的URL地址
     */
    String buildRequestUrl();

    /**
     * 构建你的请求method
     * Request.Method.xxx
     */
    int requestMethod();

}
