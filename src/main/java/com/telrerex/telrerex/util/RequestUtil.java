/*
 * Keeps the local contacts store in step with the server in two chained POST requests, each
 * carrying the stored user's id and token. The first asks for the list's last change time; only
 * when that differs from the saved time is the second sent. The second stores the list and then
 * the time. Both stages share one error listener, which only logs.
 */
package com.telrerex.telrerex.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrerex.telrerex.bean.Bean;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.bean.req.ReqContact;
import com.telrerex.telrerex.db.DemoDBManager;
import com.telrerex.telrerex.model.contacts.parser.ContactsParser;
import com.telrerex.telrerex.net.CommonParser;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;

/**
 * 联系人更新请求
 */
public class RequestUtil {

    /**
     * With a stored user, asks when the member list last changed; when that differs from the saved
     * time, fetches the list, saves it in the contacts store and then saves the time.
     */
    public static void requestContacts(final Context context) {
        final UserInfo ui = SharePreferenceUtils.getInstance(context).getUser();
        // No stored user means no token, so nothing is sent.
        if (ui == null) {
            return;
        }
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        // No query parameters: the request is identified only by its address and the login fields.
        url.setmBaseUrl(URLString.BASE_URL + URLString.CONTACTS_UPDATE_TIME);
        param.setmIsLogin(true);
        param.setmToken(ui.getmToken());
        param.setmId(ui.getmId());
        param.setmHttpURL(url);
        param.setPostRequestMethod();
        // CommonParser gives a Bean, whose message is read below as the change time.
        param.setmParserClassName(CommonParser.class.getName());
        RequestManager.getRequestData(context, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                if (object instanceof Bean) {
                    Bean bean = (Bean) object;
                    String time = bean.getmMessage();
                    // With "A" saved, a reply of "B" fetches the list and a reply of "A" does
                    // nothing; an empty time or a code other than 200 also does nothing.
                    if (bean.getmCode() == 200 && !TextUtils.isEmpty(time)
                            && !time.equals(SharePreferenceUtils.getInstance(context).getUpdateTime())) {
                        // The new time is handed on and saved only after the list is stored, so a
                        // failed fetch keeps the old time and the next call tries again.
                        requestContactList(context, ui, time);
                    }
                }
            }
        }, createErrorListener(), param);
    }

    /**
     * ui comes from the first stage, so both requests use the same id and token.
     */
    private static void requestContactList(final Context context, UserInfo ui, final String time) {
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.GET_CONTACTS);
        param.setmIsLogin(true);
        param.setmToken(ui.getmToken());
        param.setmId(ui.getmId());
        param.setmHttpURL(url);
        param.setPostRequestMethod();
        // ContactsParser turns the reply into a ReqContact that holds the list.
        param.setmParserClassName(ContactsParser.class.getName());
        RequestManager.getRequestData(context, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                if (object instanceof ReqContact) {
                    ReqContact rc = (ReqContact) object;
                    if (rc.getmCode() == 200) {
                        // The list is saved before the time, so a saved time always follows a
                        // stored list.
                        DemoDBManager.getInstance().saveContactList(rc.getmArrayList());
                        SharePreferenceUtils.getInstance(context).saveUpdateTime(time);
                    }
                }
            }
        }, createErrorListener(), param);
    }

    /**
     * Errors are only logged: no retry and no message, and the saved time stays as it was.
     */
    private static Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.Loge("Fly", "contacts request failed:" + error.getMessage());
            }
        };
    }
}
