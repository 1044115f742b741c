/*
 * Declares parsing of a JSON string or JSONObject into an object.
 */
package com.telrerex.telrerex.net.pscontrol;

import org.json.JSONObject;

/**
 * 解析服务器返回的Json数据
 */
public interface Parser {

    public Object fromJson(String json);

    public Object fromJson(JSONObject json);
}
