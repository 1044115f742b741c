/*
 * Resets a password in two steps. The user enters a phone number and requests a verification code,
 * then enters the code and a new password, which is MD5-hashed before it is sent. Both requests
 * share one progress dialog and one error listener. Each request has its own success listener that
 * checks for a result code of 200. TimeCount locks the code button for 60 seconds, but only after
 * the server confirms the code was sent; onDestroy cancels the timer.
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
 * A simple {@link Fragment} subclass.
 */
public class TelreRexForgetPassWordFragment extends Fragment implements View.OnClickListener {
    /**
     * 倒计时计数器
     */
    class TimeCount extends CountDownTimer {
        /**
         * The total time and the tick interval are both given in milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            if (this != null) {

                // When the countdown ends, the code button is usable again and reads as a retry.
                mTvCode.setEnabled(true);
                mTvCode.setText("重新获取");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示

            // The button is kept disabled for every tick. The seconds shown use integer division,
            // so 59400 ms left gives "59".
            mTvCode.setEnabled(false);
            mTvCode.setText("已发送" + millisUntilFinished / 1000 + "S");
        }
    }

    private ProgressDialog progressDialog;
    private TimeCount timeCount;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRlHeader;


    private EditText mEtCode;
    private EditText mEtPhone;
    private EditText mEtPsw;
    private TextView mTvCode;
    private TextView mTvCommit;

    public TelreRexForgetPassWordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, so the button is not updated after
        // the screen is gone.
        if (timeCount != null) timeCount.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sino_star_forget_pass_word, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sino_star_forget_tv_code:
                getCode();
                break;
            case R.id.sino_star_forget_tv_commit:
                commit();
                break;
            case R.id.header_iv_left:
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


    private void initHeader(View view) {
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);
        mIvBack.setOnClickListener(this);
        mTvTitle.setText("忘记密码");
    }

    private void initViews(View view) {
        progressDialog = Utility.getLoadingBar(getActivity());

        // 60000 ms in total with a 1000 ms interval gives a 60-second lockout that updates once
        // per second. The timer is only created here; it is started later by the code-request
        // success listener.
        timeCount = new TimeCount(60000, 1000);
        mEtCode = (EditText) view.findViewById(R.id.sino_star_forget_et_code);
        mEtPhone = (EditText) view.findViewById(R.id.sino_star_forget_et_phone);
        mEtPsw = (EditText) view.findViewById(R.id.sino_star_forget_et_psw);
        mTvCode = (TextView) view.findViewById(R.id.sino_star_forget_tv_code);
        mTvCommit = (TextView) view.findViewById(R.id.sino_star_forget_tv_commit);

        mTvCode.setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = mEtPhone.getText().toString().trim();
        // The phone number only has to be exactly 11 characters after trimming, and not the
        // literal text "null"; digits are not checked. A 10-character entry is rejected with a
        // toast and nothing is sent.
        if (TextUtils.isEmpty(phone) || phone.equals("null") || phone.length() != 11) {
            SmartToast.makeText(getActivity(), "电话号码不合法", Toast.LENGTH_SHORT).show();
            return;
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.GET_CODE);
        // The trimmed phone number and the fixed type value "2" go out as two prefix/value
        // parameters.
        url.setmGetParamPrefix(URLString.GET_CODE_PHONE).setmGetParamValues(mEtPhone.getText().toString().trim());
        url.setmGetParamPrefix(URLString.GET_CODE_TYPE).setmGetParamValues("2");
        param.setmHttpURL(url);
        // Sent as POST without login data and read by CommonParser. The code button stays enabled
        // until a success reply starts the timer.
        param.setPostRequestMethod();
        param.setmParserClassName(CommonParser.class.getName());
        RequestManager.getRequestData(getActivity(), createMyCodeReqSuccessListener(), createMyReqErrorListener(), param);
    }

    /**
     * 获取验证码监听
     */
    private Response.Listener<Object> createMyCodeReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (object != null && object instanceof Bean) {
                    Bean bean = (Bean) object;
                    if (bean != null) {
                        // Only code 200 counts as sent: it shows a toast and starts the countdown.
                        // Any other code shows the server's message and leaves the button usable.
                        if (bean.getmCode() == 200) {
                            SmartToast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                            timeCount.start();
                        } else {
                            SmartToast.makeText(getActivity(), bean.getmMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        };
    }

    /**
     * 提交信息
     */
    private void commit() {
        // EditText.length() counts the untrimmed text, so a field holding only spaces passes this
        // check and is then sent trimmed.
        if (mEtPsw.length() == 0 || mEtPhone.length() == 0 || mEtCode.length() == 0) {
            SmartToast.makeText(getActivity(), "有项目未填写", Toast.LENGTH_SHORT).show();
            return;
        }
        String psw = null;
        // An exception while hashing is only printed, which leaves psw null; the check below then
        // stops the submit.
        try {
            psw = MD5Util.getMD5(mEtPsw.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or "null" hash shows an encryption-failure toast and stops before the dialog or
        // any request.
        if (TextUtils.isEmpty(psw) || psw.equals("null")) {
            SmartToast.makeText(getActivity(), "密码加密失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        // The phone number, the code and the hashed password are sent as three parameters. The
        // plain password is never put into the request.
        url.setmBaseUrl(URLString.BASE_URL + URLString.FORGET_PSW);
        url.setmGetParamPrefix(URLString.FORGET_PSW_PHONE).setmGetParamValues(mEtPhone.getText().toString().trim());
        url.setmGetParamPrefix(URLString.FORGET_PSW_CODE).setmGetParamValues(mEtCode.getText().toString().trim());
        url.setmGetParamPrefix(URLString.FORGET_PSW_PSW).setmGetParamValues(psw);

        param.setmHttpURL(url);
        param.setPostRequestMethod();
        param.setmParserClassName(CommonParser.class.getName());
        RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
    }

    /**
     * 修改密码监听
     */
    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (object != null && object instanceof Bean) {
                    Bean bean = (Bean) object;
                    if (bean != null) {
                        // Code 200 shows a success toast and closes the hosting activity. Any
                        // other code shows the server's message and keeps the entered fields.
                        if (bean.getmCode() == 200) {
                            SmartToast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else {
                            SmartToast.makeText(getActivity(), bean.getmMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        };
    }

    /**
     * Shared by both requests: it closes the dialog, logs the error and shows a network toast.
     * After a failed code request the timer has not started, so the button can be tapped again.
     */
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AppLog.Loge(" data failed to load" + volleyError.getMessage());
                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
