/*
 * Generic parser that keeps only the status code, and the data field as message text, in a Bean
 * for responses whose payload needs no mapping. Text that is not JSON yields null after logging.
 */
package com.telrerex.telrerex.net;

import com.telrerex.telrerex.bean.Bean;
import com.telrerex.telrerex.net.pscontrol.Parser;
import com.telrerex.telrerex.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParser implements Parser {
    @Override
    public Object fromJson(JSONObject jsonObject) {
        Bean bean = new Bean();
        if (jsonObject != null) {
            // A missing code reads as 0, and a missing data field gives an empty message.
            bean.setmCode(jsonObject.optInt(ParserJsonKey.CODE));
            bean.setmMessage(jsonObject.optString(ParserJsonKey.DATA));
        }
        return bean;
    }

    @Override
    public Object fromJson(String json) {
        Object object = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            object = fromJson(jsonObject);
        } catch (JSONException e) {
            AppLog.Logd("szl", "JSONException:::" + e.getMessage());
        }
        return object;
    }
}
