/*
 * Builds a HomeBean from the home screen response. The String overload logs and parses the text,
 * returning null on a JSONException. The JSONObject overload reads "code" and, only when it is
 * 200, reads the "data" object's three account strings and its "bannerList". Each object in that
 * list becomes a Banner with an image and a link, and entries that are not objects are skipped.
 */
package com.telrerex.telrerex.model.home.parsers;

import android.util.Log;

import com.telrerex.telrerex.bean.Banner;
import com.telrerex.telrerex.bean.HomeBean;
import com.telrerex.telrerex.net.pscontrol.Parser;
import com.telrerex.telrerex.util.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeParser implements Parser {
    @Override
    public Object fromJson(JSONObject jsonObject) {
        HomeBean homeBean = new HomeBean();
        ArrayList<Banner> mArrayList = new ArrayList<>();
        if (jsonObject != null){
            homeBean.setmCode(jsonObject.optInt("code"));
            // The raw "data" value is kept as text; for a 200 response that is the JSON of the
            // data object itself.
            homeBean.setmMessage(jsonObject.optString("data"));
            if (homeBean.getmCode() == 200){
                JSONObject mJsonObject = jsonObject.optJSONObject("data");
                if (mJsonObject != null){
                    homeBean.setmQiNeiPhone(mJsonObject.optString("qineiAccount"));
                    homeBean.setmQiWaiPhone(mJsonObject.optString("qiwaiAccount"));
                    homeBean.setmLineOrderPhone(mJsonObject.optString("salesAccount"));
                    JSONArray mJsonArray = mJsonObject.optJSONArray("bannerList");
                    // A missing or non-array "bannerList" leaves the banner list empty rather than
                    // null.
                    if (mJsonArray != null && mJsonArray.length()>0){
                        for (int i = 0;i < mJsonArray.length();i++){
                            JSONObject obj = mJsonArray.optJSONObject(i);
                            if (obj != null){
                                Banner banner = new Banner();
                                banner.setmImageUrl(obj.optString("image"));
                                banner.setmUrl(obj.optString("url"));
                                mArrayList.add(banner);
                            }
                        }
                    }
                }
            }
        }
        // This is set for every input, including a null object, so this overload never returns a
        // HomeBean without a banner list.
        homeBean.setmArrayList(mArrayList);
        return homeBean;
    }

    @Override
    public Object fromJson(String s) {
        Log.d("Fly", "index::" + s);
        Object obj = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
            obj = fromJson(jsonObject);
        } catch (JSONException e) {
            AppLog.Logd("szl","JSONException:::"+e.getMessage());
        }
        return obj;
    }
}
