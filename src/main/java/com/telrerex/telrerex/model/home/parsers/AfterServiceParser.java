/*
 * Converts a response into a Bean holding only the integer "code" and the "data" value as text.
 * The String overload parses the text first; when it is not a valid JSON object, it logs the error
 * and returns null.
 */
package com.telrerex.telrerex.model.home.parsers;

import com.telrerex.telrerex.bean.Bean;
import com.telrerex.telrerex.net.pscontrol.Parser;
import com.telrerex.telrerex.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterServiceParser implements Parser {
	@Override
	public Object fromJson(JSONObject jsonObject) {
		Bean mBean = new Bean();
		if (jsonObject != null){
			mBean.setmCode(jsonObject.optInt("code"));
			mBean.setmMessage(jsonObject.optString("data"));
		}
		return mBean;
	}

    @Override
    public Object fromJson(String s) {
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
