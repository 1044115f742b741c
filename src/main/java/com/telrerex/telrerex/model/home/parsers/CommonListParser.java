/*
 * Turns a list response into a ReqCommonBean. The String overload logs the raw text, parses it and
 * hands the object to the JSONObject overload, which copies "code" and "data" and, only when code
 * is 200, builds one CommonBean per object in the "data" array. Invalid JSON yields null, while a
 * null object yields a bean with an empty list.
 */
package com.telrerex.telrerex.model.home.parsers;

import android.util.Log;

import com.telrerex.telrerex.bean.CommonBean;
import com.telrerex.telrerex.bean.req.ReqCommonBean;
import com.telrerex.telrerex.net.pscontrol.Parser;
import com.telrerex.telrerex.util.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonListParser implements Parser {
    @Override
    public Object fromJson(JSONObject jsonObject) {
        ReqCommonBean reqCommonBean = new ReqCommonBean();
        ArrayList<CommonBean> mArrayList = new ArrayList<>();
        if (jsonObject != null){
            reqCommonBean.setmCode(jsonObject.optInt("code"));
            // optString converts any value to text, so on success the message holds the whole
            // array's JSON, and a missing key gives "".
            reqCommonBean.setmMessage(jsonObject.optString("data"));
            if (reqCommonBean.getmCode() == 200){
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length()>0){
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null){
                            CommonBean commonBean = new CommonBean();
                            commonBean.setmLabel(obj.optString("title"));
                            commonBean.setmIcon(obj.optString("image"));
                            commonBean.setmUrl(obj.optString("url"));
                            commonBean.setmTime(obj.optString("createTime"));
                            commonBean.setmId(obj.optString("id"));
                            // optInt gives 0 when "collectionFlg" is absent or not numeric.
                            commonBean.setmCollectedCode(obj.optInt("collectionFlg"));
                            mArrayList.add(commonBean);
                        }
                    }
                }
            }
        }
        // The list is set even when empty, so for any non-200 code callers still get an empty,
        // non-null list.
        reqCommonBean.setmArrayList(mArrayList);
        return reqCommonBean;
    }

    @Override
    public Object fromJson(String s) {
        Log.d("Fly", "json::" + s);
        Object obj = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
            obj = fromJson(jsonObject);
        } catch (JSONException e) {
            AppLog.Logd("szl", "JSONException:::" + e.getMessage());
        }
        return obj;
    }
}
