/*
 * Turns a server JSON response into a ReqContact holding the status code and a list of Contact
 * objects, one per object in the data array. The string overload parses the text and hands the
 * result to the JSONObject overload. Malformed JSON is logged and yields null, while a null or
 * partial object still yields a ReqContact with an empty list.
 */
package com.telrerex.telrerex.model.contacts.parser;

import android.util.Log;

import com.hyphenate.easeui.Contact;
import com.telrerex.telrerex.bean.req.ReqContact;
import com.telrerex.telrerex.net.pscontrol.Parser;
import com.telrerex.telrerex.util.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsParser implements Parser {

    @Override
    public Object fromJson(JSONObject jsonobj) {
        ReqContact rc = new ReqContact();
        ArrayList<Contact> mArrayList = new ArrayList<>();
        if (null != jsonobj) {
            rc.setmCode(jsonobj.optInt("code"));
            rc.setmMessage(jsonobj.optString("data"));
            // optJSONArray returns null when data is missing or is not an array, so such responses
            // produce an empty list.
            JSONArray mJsonArray = jsonobj.optJSONArray("data");
            if (mJsonArray != null && mJsonArray.length() > 0) {
                for (int i = 0; i < mJsonArray.length(); i++) {
                    JSONObject mJsonObject = mJsonArray.optJSONObject(i);
                    // Entries that are not objects are skipped, and missing fields become empty
                    // strings through optString, so a contact can end up with an empty phone key.
                    if (mJsonObject != null) {
                        com.hyphenate.easeui.Contact contact = new Contact();
                        contact.setmIcon(mJsonObject.optString("thumb"));
                        contact.setmNickName(mJsonObject.optString("nickname"));
                        contact.setmContactPhone(mJsonObject.optString("mobile"));
                        mArrayList.add(contact);
                    }
                }
            }
        }
        // Set even when nothing was parsed, so this overload never leaves the list null.
        rc.setmArrayList(mArrayList);
        return rc;
    }

    @Override
    public Object fromJson(String json) {
        Log.d("Fly", "json::" + json);
        Object object = null;
        try {
            JSONObject jobj = new JSONObject(json);

            object = fromJson(jobj);
        } catch (JSONException e) {
            AppLog.Logd("szl", "JSONException:::" + e.getMessage());
        }
        // Null here means the text could not be parsed as a JSON object.
        return object;
    }
}
