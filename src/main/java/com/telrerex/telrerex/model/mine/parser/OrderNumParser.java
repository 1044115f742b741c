/*
 * Reads three order counters from a count response. The counters are filled only when the code is
 * 200; for any other code the parser records the code and the error text instead. The string
 * overload parses first and returns null on text that is not JSON.
 */
package com.telrerex.telrerex.model.mine.parser;

import android.util.Log;

import com.telrerex.telrerex.bean.OrderNum;
import com.telrerex.telrerex.net.ParserJsonKey;
import com.telrerex.telrerex.net.pscontrol.Parser;
import com.telrerex.telrerex.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderNumParser implements Parser {
    @Override
    public Object fromJson(JSONObject jsonObject) {
        OrderNum mOrderNum = new OrderNum();
        if (jsonObject != null) {
            int code = jsonObject.optInt(ParserJsonKey.CODE);
            // The code itself is stored only in the failure branch, not here.
            if (code == 200) {
                mOrderNum.setmMessage(jsonObject.optString(ParserJsonKey.DATA));
                JSONObject mJsonObject = jsonObject.optJSONObject(ParserJsonKey.DATA);
                if (mJsonObject != null) {
                    // The keys map crosswise: type2 goes to the in count, type1 to the out count
                    // and type3 to the line count, each 0 when missing.
                    mOrderNum.setmInNum(mJsonObject.optInt("type2", 0));
                    mOrderNum.setmOutNum(mJsonObject.optInt("type1", 0));
                    mOrderNum.setmLineNum(mJsonObject.optInt("type3", 0));

                }
            } else {
                // E.g. code 401 with data "expired" gives code 401, message "expired" and no
                // counts set.
                mOrderNum.setmCode(code);
                mOrderNum.setmMessage(jsonObject.optString(ParserJsonKey.DATA));
            }
        }
        return mOrderNum;
    }

    @Override
    public Object fromJson(String json) {
        Log.d("Fly", "num:::" + json);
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
