/*
 * Runs a two-stage login. The phone number and password are checked, the password is passed
 * through MD5Util.getMD5, and the result is sent with the number to the server through
 * RequestManager. When the parsed UserInfo has a usable id, the user is saved to
 * SharePreferenceUtils and a second login is made to the EMClient chat service with the same
 * number and digest. Only that second login's success starts MainActivity and finishes the host
 * activity. The view fields filled in onViewCreated are read by the later steps, so no click can
 * be handled before the view exists.
 */
package com.telrerex.telrerex.model.mine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.telrerex.telrerex.DemoHelper;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.TelrerexApplication;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.db.DemoDBManager;
import com.telrerex.telrerex.model.home.activities.MainActivity;
import com.telrerex.telrerex.model.mine.activities.TelreRexForgetPassWordActivity;
import com.telrerex.telrerex.model.mine.activities.TelrerexRegisterActivity;
import com.telrerex.telrerex.model.mine.parser.TelreRexLoginParser;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.MD5Util;
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;

/**
 * Login screen with a header back arrow, links to registration and password recovery, and a login
 * button, all routed through the one onClick.
 */
public class TelrerexLoginFragment extends Fragment implements View.OnClickListener {
    private ImageView mIvBack;//头部返回图片
    private TextView mTvTitle;//头部标题
    private RelativeLayout mRlHeader;//头部布局 可以设置背景
    private EditText mEtUserName;//手机号
    private EditText mEtPsw;//密码
    private TextView mTvLogin;//登录
    private TextView mTvRegister;//注册
    private TextView mTvForgetPsw;//忘记密码

    /**
     * Created in initViews and shown just before the server request; both Volley listeners dismiss
     * it, and each use checks for null.
     */
    private ProgressDialog progressDialog;

    public TelrerexLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_telrerex_login, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; a click from any view not listed here does nothing.
        switch (v.getId()){
            case R.id.sino_star_login_register://去注册
                TelrerexRegisterActivity.toTelrerexRegisterActivity(getActivity());
                break;
            case R.id.sino_star_login_foget_psw://忘记密码
                TelreRexForgetPassWordActivity.toTelreRexForgetPassWordActivity(getActivity());
                break;
            case R.id.sino_star_login://登录
                login();
                break;
            case R.id.header_iv_left://返回
                // The back arrow closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header and form set-up run here because they need the inflated view from
        // onCreateView.
        initHeader(view);
        initViews(view);
    }

    /**
     * 初始化头部
     */
    private void initHeader(View view){
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);

        mIvBack.setOnClickListener(this);
        mTvTitle.setText("登录");
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        progressDialog = Utility.getLoadingBar(getActivity());

        mEtPsw = (EditText) view.findViewById(R.id.sino_star_login_et_psw);
        mEtUserName = (EditText) view.findViewById(R.id.sino_star_login_et_user_name);
        mTvForgetPsw = (TextView) view.findViewById(R.id.sino_star_login_foget_psw);
        mTvRegister = (TextView) view.findViewById(R.id.sino_star_login_register);
        mTvLogin = (TextView) view.findViewById(R.id.sino_star_login);

        // Only three listeners are set here; the back arrow's listener is set in initHeader.
        mTvForgetPsw.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
    }

    /**
     * 登录
     */
    private void login() {
        // Both fields need at least one character, counted before trimming; otherwise only an
        // empty-input toast is shown.
        if (mEtUserName.length() != 0 && mEtPsw.length() != 0){
            String psw = null;
            try {
                // A thrown exception is printed and leaves psw null, which the next check treats
                // as failure.
                psw = MD5Util.getMD5(mEtPsw.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null, empty or literal "null" digest stops the login before any request is made.
            if (TextUtils.isEmpty(psw) || psw.equals("null")){
                SmartToast.makeText(getActivity(), "密码加密失败", Toast.LENGTH_SHORT).show();
            }else {
                requestData(psw);
            }
        }else{
            SmartToast.makeText(getActivity(), "填写为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求数据
     */
    private void requestData(String psw){
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        // The request URL is the base URL plus the login path. Two prefix/value pairs are then set
        // in order: the trimmed number, then the digest.
        url.setmBaseUrl(URLString.BASE_URL + URLString.LOGIN);
        url.setmGetParamPrefix(URLString.LOGIN_MOBILE).setmGetParamValues(mEtUserName.getText().toString().trim());
        url.setmGetParamPrefix(URLString.LOGIN_PSW).setmGetParamValues(psw);

        if (progressDialog != null)
            progressDialog.show();
        param.setmHttpURL(url);
        // The request is sent as POST. The parser is named by class name, and the success listener
        // acts only on a UserInfo result.
        param.setPostRequestMethod();
        param.setmParserClassName(TelreRexLoginParser.class.getName());
        // Each call creates a fresh pair of listeners, and both dismiss the dialog shown above.
        RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
    }

    /**
     * 请求成功
     */
    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                if (progressDialog != null)
                    progressDialog.dismiss();
                // A result that is not a UserInfo is dropped without any message once the dialog
                // is gone.
                if (object instanceof UserInfo){
                    UserInfo ui = (UserInfo) object;
                    // An empty or "null" id counts as a rejected login, and the server's message
                    // from the same object is shown instead.
                    if (TextUtils.isEmpty(ui.getmId()) || ui.getmId().equals("null")){
                        SmartToast.makeText(getActivity(), ui.getmMessage(), Toast.LENGTH_SHORT).show();
                    }else {
                        SmartToast.makeText(getActivity(), "业务模块登录成功", Toast.LENGTH_SHORT).show();
                        // The user is stored before the chat login starts, so the stored data
                        // stays even if that login fails.
                        SharePreferenceUtils.getInstance(getActivity()).saveUser(ui);//将用户数据保存到本地
                        loginIM();
                    }
                }
            }
        };
    }

    /**
     * 登录环信
     */
    private void loginIM() {
        // The digest is computed again from the current field text rather than passed in from
        // requestData.
        String psw = null;
        try {
            psw = MD5Util.getMD5(mEtPsw.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(psw) || psw.equals("null")){
            SmartToast.makeText(getActivity(), "密码加密失败", Toast.LENGTH_SHORT).show();
        }else {
            Log.d("Fly", "im::login");
            // The DemoDBManager database is closed before the current user name is replaced.
            DemoDBManager.getInstance().closeDB();

            // reset current user name before login
            DemoHelper.getInstance().setCurrentUserName(mEtUserName.getText().toString().trim());
            // The callbacks may come on another thread after the fragment has left its activity,
            // so they keep the activity they started from.
            final Activity activity = getActivity();
            // The chat login uses the trimmed phone number as the user name and the digest as the
            // password; the callback below reports the result later.
            EMClient.getInstance().login(mEtUserName.getText().toString().trim(),psw,new EMCallBack() {

                @Override
                public void onSuccess() {
                    AppLog.Logd("login: onSuccess");
                    // Toasts need the UI thread, so the message is posted through the saved
                    // activity.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            SmartToast.makeText(activity, "通讯系统登录成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Intent intent = new Intent(activity,MainActivity.class);
                    activity.startActivity(intent);
                    // ** manually load all local groups and conversation
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    TelrerexApplication.currentUserNick = mEtUserName.getText().toString().trim();
                    boolean updatenick = EMClient.getInstance().updateCurrentUserNick(TelrerexApplication.currentUserNick.trim());
                    // A failed nick update is only logged and does not stop the login.
                    if (!updatenick) {
                        Log.e("LoginActivity", "update current user nick fail");
                    }
                    // get user's info
                    DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                    // Finishing the host activity removes the login screen after MainActivity has
                    // been launched.
                    activity.finish();
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, final String message) {
                    // On a chat login error only the toast appears; the screen stays open for
                    // another try.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            SmartToast.makeText(activity, "通讯系统登录失败:" + message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * 请求失败
     */
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error dismisses the dialog, logs the Volley message and
                // shows the error_network string.
                AppLog.Loge(" data failed to load" + error.getMessage());
                if (progressDialog != null)
                    progressDialog.dismiss();
                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }

}
