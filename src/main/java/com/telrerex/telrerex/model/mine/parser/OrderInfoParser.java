/*
 * Turns an order-detail response into one Order. The string overload parses the text and passes
 * the JSONObject to the object overload. That overload copies the code and the message and, when
 * data is an object, the order fields. A null object or missing data still yields an Order with no
 * fields set, while text that is not JSON yields null.
 */
package com.telrerex.telrerex.model.mine.parser;

import android.util.Log;

import com.telrerex.telrerex.bean.Order;
import com.telrerex.telrerex.net.ParserJsonKey;
import com.telrerex.telrerex.net.pscontrol.Parser;
import com.telrerex.telrerex.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoParser implements Parser {
    @Override
    public Object fromJson(JSONObject jsonObject) {
        Order mOrder = new Order();
        if (jsonObject != null) {
            // The message takes data as text, so both an error string and a serialized data object
            // end up here.
            mOrder.setmMessage(jsonObject.optString(ParserJsonKey.DATA));
            mOrder.setmCode(jsonObject.optInt(ParserJsonKey.CODE));
            JSONObject mJsonObject = jsonObject.optJSONObject(ParserJsonKey.DATA);
            // Fields absent from data come back as "" from optString and 0 from optInt; e.g.
            // {"orderSn":"A1","type":2} gives serial "A1", status 2 and every other field empty.
            if (mJsonObject != null) {
                mOrder.setmOrderSn(mJsonObject.optString("orderSn"));
                mOrder.setmDepartImg(mJsonObject.optString("departImgs"));
                mOrder.setmDepartIntro(mJsonObject.optString("departContent"));
                mOrder.setmMemberImg(mJsonObject.optString("memberImgs"));
                mOrder.setmMemberIntro(mJsonObject.optString("memberContent"));
                mOrder.setmTime(mJsonObject.optString("createTime"));
                mOrder.setmStatus(mJsonObject.optInt("type"));
            }

        }
        return mOrder;
    }

    @Override
    public Object fromJson(String json) {
        Log.d("Fly", "toString::" + json);
        Object object = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            object = fromJson(jsonObject);
        } catch (JSONException e) {
            // Parse failures are only logged, and the caller gets null instead of an Order.
            AppLog.Logd("szl", "JSONException:::" + e.getMessage());
        }
        return object;
    }
}
