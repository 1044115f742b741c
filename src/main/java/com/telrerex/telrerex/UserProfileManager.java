package com.telrerex.telrerex;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hyphenate.easeui.Contact;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.db.DemoDBManager;
import com.telrerex.telrerex.model.mine.parser.TelreRexLoginParser;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.ResultCode;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;

/**
 * The current chat user's own profile, kept as that user's Contact so chat rows show the nickname.
 */
public class UserProfileManager {

    UserProfileManager() {
    }

    /**
     * Asks the server for the current user's public fields and saves them as the user's Contact.
     */
    public void asyncGetCurrentUserInfo() {
        final String username = DemoHelper.getInstance().getCurrentUserName();
        if (TextUtils.isEmpty(username)) {
            return;
        }
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.GET_PERSONAL_INFO);
        url.setmGetParamPrefix(URLString.GET_PERSONAL_INFO_PHONE).setmGetParamValues(username);
        param.setmHttpURL(url);
        param.setPostRequestMethod();
        param.setmParserClassName(TelreRexLoginParser.class.getName());
        RequestManager.getRequestData(DemoHelper.getInstance().getContext(), new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                if (object instanceof UserInfo) {
                    UserInfo ui = (UserInfo) object;
                    if (ui.getmCode() == ResultCode.SUCCESS) {
                        Contact contact = new Contact();
                        contact.setmContactPhone(username);
                        contact.setmNickName(ui.getmNickName());
                        contact.setmIcon(ui.getmIcon());
                        DemoDBManager.getInstance().saveContact(contact);
                    } else {
                        AppLog.Loge("Fly", "current user info:" + ui.getmMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.Loge("Fly", "current user info failed:" + error.getMessage());
            }
        }, param);
    }
}
