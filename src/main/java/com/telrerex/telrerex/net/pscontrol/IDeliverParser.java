/*
 * Declares conversion of a keyed JSON string into a parsed object.
 */
package com.telrerex.telrerex.net.pscontrol;

/**
 * 解析服务器返回的Json数据
 */
public interface IDeliverParser {

    public Object deliverJson(String key, String json);
}
