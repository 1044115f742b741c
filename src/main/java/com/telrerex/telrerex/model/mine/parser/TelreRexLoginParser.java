package com.telrerex.telrerex.model.mine.parser;

import android.util.Log;

import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.net.ParserJsonKey;
import com.telrerex.telrerex.net.pscontrol.Parser;
import com.telrerex.telrerex.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TelreRexLoginParser implements Parser {
    @Override
    public Object fromJson(JSONObject jsonObject) {
        UserInfo mUserInfo = new UserInfo();
        if (jsonObject != null) {
            int code = jsonObject.optInt(ParserJsonKey.CODE);
            if (code == 200) {
                mUserInfo.setmMessage(jsonObject.optString(ParserJsonKey.DATA));
                JSONObject jsonObject1 = jsonObject.optJSONObject(ParserJsonKey.DATA);
                if (jsonObject1 != null) {
                    mUserInfo.setmRole(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.ROLE));
                    mUserInfo.setmEmail(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.EMAIL));
                    mUserInfo.setmPosition(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.POSITION));
                    mUserInfo.setmCompanyName(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.COMPANY_NAME));
                    mUserInfo.setmIcon(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.ICON));
                    mUserInfo.setmId(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.ID));
                    mUserInfo.setmNickName(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.NICK));
                    mUserInfo.setmPhone(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.PHONE));
                    mUserInfo.setmPushKey(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.JPUSH_KEY));
                    mUserInfo.setmToken(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.TOKEN));
                    mUserInfo.setmSalesMan(jsonObject1.optString(ParserJsonKey.TelreRexLoginKey.SALES_MAN));
                }
            } else {
                mUserInfo.setmCode(code);
                mUserInfo.setmMessage(jsonObject.optString(ParserJsonKey.DATA));
            }
        }
        return mUserInfo;
    }

    @Override
    public Object fromJson(String json) {
        // the response carries the login token, so only its size is logged
        Log.d("Fly", "个人信息：：" + (json == null ? 0 : json.length()));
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
