/*
 * Runs a registration screen that makes two server calls, and both share one error listener and
 * one progress dialog. The first asks for a verification code for an 11-character phone number. A
 * 200 reply starts a 60-second TimeCount that keeps the code button disabled and shows the seconds
 * left, then enables it again. The second sends the form with the password digest from
 * MD5Util.getMD5; a 200 reply closes the host activity so the user can go and log in. onDestroy
 * cancels the timer.
 */
package com.telrerex.telrerex.model.mine.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.Bean;
import com.telrerex.telrerex.net.CommonParser;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.MD5Util;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;

/**
 * Registration form with phone, code, password, password repeat, nickname and invite-code fields,
 * plus code and register buttons, handled by one onClick.
 */
public class TelrerexRegisterFragment extends Fragment implements View.OnClickListener{
    private ImageView mIvBack;//头部返回图片
    private TextView mTvTitle;//头部标题
    private RelativeLayout mRlHeader;//头部布局 可以设置背景
    private EditText mEtPhone;//手机号输入框
    private EditText mEtCode;//验证码输入框
    private EditText mEtPsw;//密码输入框
    private EditText mEtPswAgain;//再次输入密码
    private EditText mEtInviteCode;//邀请码
    private TextView mTvRegister;//注册
    private TextView mTvCode;//获取验证码
    private EditText mEtName;//昵称

    /**
     * Created in initViews but started only after the server confirms that the code was sent.
     */
    private TimeCount timeCount;
    private ProgressDialog progressDialog;
    public TelrerexRegisterFragment() {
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
        return inflater.inflate(R.layout.fragment_telrerex_register, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks from writing to the code button once the fragment is
        // gone.
        if (timeCount != null) timeCount.cancel();
    }

    @Override
    public void onClick(View v) {
        // Only the code button, the register button and the header back arrow are handled; any
        // other id is ignored.
        switch (v.getId()){
            case R.id.sino_star_register_tv_code://验证码
                getCode();
                break;
            case R.id.sino_star_register_tv_register://注册
                registe();
                break;
            case R.id.header_iv_left://返回
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        mTvTitle.setText("注册");
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        progressDialog = Utility.getLoadingBar(getActivity());
        // A total of 60000 ms with a 1000 ms interval gives about one onTick per second for one
        // minute.
        timeCount = new TimeCount(60000, 1000);

        mEtPhone = (EditText) view.findViewById(R.id.sino_star_register_et_user_name);
        mEtCode = (EditText) view.findViewById(R.id.sino_star_register_et_code);
        mEtPsw = (EditText) view.findViewById(R.id.sino_star_register_et_psw);
        mEtPswAgain = (EditText) view.findViewById(R.id.sino_star_register_et_psw_again);
        mEtInviteCode = (EditText) view.findViewById(R.id.sino_star_register_et_invite_code);
        mTvCode = (TextView) view.findViewById(R.id.sino_star_register_tv_code);
        mTvRegister = (TextView) view.findViewById(R.id.sino_star_register_tv_register);
        mEtName = (EditText) view.findViewById(R.id.sino_star_register_et_name);

        mTvCode.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = mEtPhone.getText().toString().trim();
        // The trimmed number must be non-empty, not the literal "null", and exactly 11 characters
        // long. Digits are not checked, so "1380013800a" passes.
        if (TextUtils.isEmpty(phone) || phone.equals("null") || phone.length() != 11){
            SmartToast.makeText(getActivity(), "电话号码不合法", Toast.LENGTH_SHORT).show();
        }else {
            if (progressDialog != null)
                progressDialog.show();
            RequestParam param = new RequestParam();
            HttpURL url = new HttpURL();
            url.setmBaseUrl(URLString.BASE_URL + URLString.GET_CODE);
            url.setmGetParamPrefix(URLString.GET_CODE_PHONE).setmGetParamValues(mEtPhone.getText().toString().trim());
            // The number and the fixed type value "1" are set as two prefix/value pairs in that
            // order.
            url.setmGetParamPrefix(URLString.GET_CODE_TYPE).setmGetParamValues("1");

            param.setmHttpURL(url);
            param.setPostRequestMethod();
            // CommonParser is used here, so the success listener acts only when it gets a Bean.
            param.setmParserClassName(CommonParser.class.getName());
            RequestManager.getRequestData(getActivity(), createMyCodeReqSuccessListener(), createMyReqErrorListener(), param);
        }
    }

    /**
     * 获取注册验证码请求成功
     */
    private Response.Listener<Object> createMyCodeReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                if (progressDialog != null)
                    progressDialog.dismiss();
                // A null or non-Bean result does nothing apart from dismissing the dialog above.
                if (object == null || !(object instanceof Bean)){
                }else {
                    Bean bean = (Bean) object;
                    if (bean != null){
                        // Only code 200 counts as sent. Any other code shows the server's message
                        // and leaves the timer unstarted, so the button stays usable.
                        if (bean.getmCode() == 200){
                            SmartToast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                            timeCount.start();
                        }else {
                            SmartToast.makeText(getActivity(), bean.getmMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
    }

    /**
     * 注册请求
     */
    private void registe() {
        // All fields except the invite code must be non-empty (checked before trimming), so the
        // invite code is optional.
        if (mEtPhone.length() != 0 && mEtCode.length() != 0 && mEtPsw.length() != 0 && mEtPswAgain.length() != 0 && mEtName.length() != 0){
            // The two passwords are compared after trimming, so "abc " and "abc" count as a match.
            if (!mEtPsw.getText().toString().trim().equals(mEtPswAgain.getText().toString().trim())){
                SmartToast.makeText(getActivity(), "两次输入的密码不匹配", Toast.LENGTH_SHORT).show();
            }else {
                String psw = null;
                try {
                    // On an exception psw stays null, and the check below then blocks the request.
                    psw = MD5Util.getMD5(mEtPsw.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(psw) || psw.equals("null")){
                    SmartToast.makeText(getActivity(), "密码加密失败", Toast.LENGTH_SHORT).show();
                }else {
                    if (progressDialog != null)
                        progressDialog.show();
                    RequestParam param = new RequestParam();
                    HttpURL url = new HttpURL();
                    url.setmBaseUrl(URLString.BASE_URL + URLString.REGISTER);
                    url.setmGetParamPrefix(URLString.REGISTER_PHONE).setmGetParamValues(mEtPhone.getText().toString().trim());
                    url.setmGetParamPrefix(URLString.REGISTER_CODE).setmGetParamValues(mEtCode.getText().toString().trim());
                    url.setmGetParamPrefix(URLString.REGISTER_PSW).setmGetParamValues(psw);
                    // The nickname key is a literal string here, unlike the other keys, which come
                    // from URLString.
                    url.setmGetParamPrefix("nickname").setmGetParamValues(mEtName.getText().toString().trim());
                    // The invite code is always added, even when its field is empty.
                    url.setmGetParamPrefix(URLString.REGISTER_INVITE).setmGetParamValues(mEtInviteCode.getText().toString().trim());
                    param.setmHttpURL(url);
                    param.setPostRequestMethod();
                    param.setmParserClassName(CommonParser.class.getName());
                    RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
                }
            }
        }else {
            SmartToast.makeText(getActivity(), "有项目未填写", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注册请求成功
     */
    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (object == null || !(object instanceof Bean)){
                }else {
                    Bean bean = (Bean) object;
                    if (bean != null){
                        // On code 200 the host activity closes; any other code shows the server's
                        // message and keeps the form open.
                        if (bean.getmCode() == 200){
                            SmartToast.makeText(getActivity(), "注册成功，请前去登录", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }else {
                            SmartToast.makeText(getActivity(), bean.getmMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
    }

    /**
     * 请求失败
     */
    private Response.ErrorListener createMyReqErrorListener() {
        // Used by both the code request and the registration request, so the same network-error
        // toast covers both.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppLog.Loge(" data failed to load" + error.getMessage());
                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }


    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (this != null){
                // At the end of the countdown the button is enabled again and shows a retry label.
                mTvCode.setEnabled(true);
                mTvCode.setText("重新获取");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTvCode.setEnabled(false);
            // Integer division drops the fraction: 45300 ms left gives 45, so the label reads
            // "已发送45S".
            mTvCode.setText("已发送"+millisUntilFinished / 1000 +"S");
        }
    }
}
