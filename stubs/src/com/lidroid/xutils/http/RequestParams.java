/*
 * Stand-in for the xUtils HTTP client's request parameters (see com.lidroid.xutils.HttpUtils):
 * headers, and body parts that are texts or files, in the order they were added.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> mHeaders = new ArrayList<>();
    private final List<Object[]> mBodyParameters = new ArrayList<>();

    public void addHeader(String name, String value) {
        mHeaders.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        mBodyParameters.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        mBodyParameters.add(new Object[]{name, file});
    }

    public List<String[]> getHeaders() {
        return mHeaders;
    }

    public List<Object[]> getBodyParameters() {
        return mBodyParameters;
    }
}
