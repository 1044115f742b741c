/*
 * Maps a login response into a UserInfo. On code 200 the data object's fields are copied using the
 * login key names. On any other code only the code and the data text, as the message, are kept.
 * The string overload parses first and returns null when the text is not JSON, and a null object
 * gives a UserInfo with nothing set.
 */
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
            // On success the code is not written to the bean; only the failure branch records it.
            if (code == 200) {
                mUserInfo.setmMessage(jsonObject.optString(ParserJsonKey.DATA));
                // Missing keys come back as "" from optString, so the token is empty rather than
                // null if the server leaves it out.
                JSONObject mJsonObject = jsonObject.optJSONObject(ParserJsonKey.DATA);
                if (mJsonObject != null) {
                    // The key constants differ from the field names: ICON reads "thumb", PHONE
                    // reads "mobile" and NICK reads "nickname".
                    mUserInfo.setmRole(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.ROLE));
                    mUserInfo.setmEmail(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.EMAIL));
                    mUserInfo.setmPosition(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.POSITION));
                    mUserInfo.setmCompanyName(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.COMPANY_NAME));
                    mUserInfo.setmIcon(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.ICON));
                    mUserInfo.setmId(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.ID));
                    mUserInfo.setmNickName(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.NICK));
                    mUserInfo.setmPhone(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.PHONE));
                    mUserInfo.setmPushKey(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.JPUSH_KEY));
                    mUserInfo.setmToken(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.TOKEN));
                    mUserInfo.setmSalesMan(mJsonObject.optString(ParserJsonKey.TelreRexLoginKey.SALES_MAN));
                }
            } else {
                // E.g. code 500 with data "wrong password" yields code 500 and that message, with
                // every profile field unset.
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
