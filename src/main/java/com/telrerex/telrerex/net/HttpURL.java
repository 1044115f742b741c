package com.telrerex.telrerex.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A request address: the base url and its query parameters, kept in the order they were set.
 * Each setmGetParamPrefix(key) is followed by setmGetParamValues(value).
 */
public class HttpURL {
    private String mBaseUrl;
    private ArrayList<String[]> mGetParams = new ArrayList<>();

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public HttpURL setmGetParamPrefix(String prefix) {
        // The value stays null until setmGetParamValues fills it, and a null value is sent as
        // "key=".
        mGetParams.add(new String[]{prefix, null});
        return this;
    }

    /**
     * Sets the value of the last key; a null value is sent empty.
     */
    public HttpURL setmGetParamValues(String value) {
        // Calling this before any prefix throws IndexOutOfBoundsException on the empty list.
        mGetParams.get(mGetParams.size() - 1)[1] = value;
        return this;
    }

    /**
     * The base url followed by ?k1=v1&k2=v2, values UTF-8 url-encoded.
     */
    public String getUrl() {
        StringBuilder sb = new StringBuilder(mBaseUrl);
        for (int i = 0; i < mGetParams.size(); i++) {
            String[] pair = mGetParams.get(i);
            // Keys are appended as they are; only values are encoded. Key "a" with value "x y"
            // gives "?a=x+y". With no parameters the base url comes back unchanged.
            sb.append(i == 0 ? "?" : "&").append(pair[0]).append("=");
            if (pair[1] != null) {
                try {
                    sb.append(URLEncoder.encode(pair[1], "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always present on the platform, so this is not expected to be
                    // reached.
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.toString();
    }
}
