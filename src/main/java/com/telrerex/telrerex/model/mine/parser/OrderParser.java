/*
 * Builds a ReqOrder that holds the order list from a list response. The object overload copies the
 * code and the message, then walks the data array and adds one Order per object entry. The string
 * overload parses the text first and yields null if it is not JSON.
 */
package com.telrerex.telrerex.model.mine.parser;

import android.util.Log;

import com.telrerex.telrerex.bean.Order;
import com.telrerex.telrerex.bean.req.ReqOrder;
import com.telrerex.telrerex.net.ParserJsonKey;
import com.telrerex.telrerex.net.pscontrol.Parser;
import com.telrerex.telrerex.util.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser implements Parser {
    @Override
    public Object fromJson(JSONObject jsonObject) {
        ReqOrder mReqOrder = new ReqOrder();
        // The list is attached even when the input is null or data is not an array, so callers get
        // an empty list rather than none.
        ArrayList<Order> mArrayList = new ArrayList<>();
        if (jsonObject != null) {
            mReqOrder.setmMessage(jsonObject.optString(ParserJsonKey.DATA));
            mReqOrder.setmCode(jsonObject.optInt(ParserJsonKey.CODE));
            JSONArray mJsonArray = jsonObject.optJSONArray(ParserJsonKey.DATA);
            if (mJsonArray != null && mJsonArray.length() > 0) {
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject = mJsonArray.optJSONObject(i);
                    // Array entries that are not objects are skipped, so [{"orderId":5}, 3] yields
                    // one Order with id 5 and its other fields "" or 0.
                    if (mJsonObject != null) {
                        Order mOrder = new Order();
                        mOrder.setmOrderId(mJsonObject.optInt("orderId"));
                        mOrder.setmOrderSn(mJsonObject.optString("orderSn"));
                        mOrder.setmContacts(mJsonObject.optString("contacts"));
                        mOrder.setmStatus(mJsonObject.optInt("status"));
                        mOrder.setmTime(mJsonObject.optString("createTime"));
                        mOrder.setmUrl(mJsonObject.optString("url"));
                        // collectionFlg is stored as the collect code, and goodsName as the label.
                        mOrder.setmCollectCode(mJsonObject.optInt("collectionFlg"));
                        mOrder.setmId(mJsonObject.optString("id"));
                        mOrder.setmLabel(mJsonObject.optString("goodsName"));

                        mArrayList.add(mOrder);
                    }
                }
            }
        }
        mReqOrder.setmArrayList(mArrayList);
        return mReqOrder;
    }

    @Override
    public Object fromJson(String json) {
        Log.d("Fly", "toString::" + json);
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
