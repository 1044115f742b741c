/*
 * Screen for changing the signed-in user's password. onViewCreated wires the header and form. The
 * commit button runs a chain of local checks, hashes the old and new passwords with MD5Util, and
 * sends them with the stored user id and token as a POST whose reply is parsed by the class named
 * CommonParser. A progress dialog is shown before the request and dismissed by either listener; on
 * code 200 the host activity closes.
 */
package com.telrerex.telrerex.model.mine.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;

public class ChangePassFragment extends Fragment implements View.OnClickListener {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRlHeader;
    private EditText mEtOldPass;
    private EditText mEtNewPass;
    private EditText mEtConfirmNewPass;
    private Button mTvCommit;
    /**
     * Created in initViews; commit shows it and both response listeners dismiss it.
     */
    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_pass, container, false);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the commit button register this fragment as listener; the back
        // icon closes the whole host activity, not just this fragment.
        switch (v.getId()){
            case R.id.header_iv_left:
                getActivity().finish();
                break;
            case R.id.change_pass_bt_commit:
                commit();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header runs before the form. Both look up views in the inflated layout, and the
        // fields they set must be in place before any click reaches onClick or commit.
        initHeader(view);
        initViews(view);
    }

    private void initHeader(View view){
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);
        mIvBack.setOnClickListener(this);
        mTvTitle.setText("修改密码");
    }

    private void initViews(View view) {
        progressDialog = Utility.getLoadingBar(getActivity());
        mEtOldPass = (EditText) view.findViewById(R.id.change_pass_et_old_pass);
        mEtNewPass = (EditText) view.findViewById(R.id.change_pass_et_new_pass);
        mEtConfirmNewPass = (EditText) view.findViewById(R.id.change_pass_et_confirm_new_pass);
        mTvCommit = (Button) view.findViewById(R.id.change_pass_bt_commit);
        mTvCommit.setOnClickListener(this);
    }

    /**
     * Checks run in order and only the first failing one shows its toast. For example, old "abc"
     * with new and confirm "12345" passes the emptiness and match checks but stops at the
     * six-character minimum. New "123456" with confirm "12345" stops at the mismatch check first.
     */
    private void commit(){
        if (mEtOldPass.length() == 0){
            SmartToast.makeText(getActivity(),"请输入旧密码", Toast.LENGTH_SHORT).show();
        } else if (mEtNewPass.length() == 0){
            SmartToast.makeText(getActivity(),"请输入新密码", Toast.LENGTH_SHORT).show();
        } else if (mEtConfirmNewPass.length() == 0){
            SmartToast.makeText(getActivity(),"请确认新密码", Toast.LENGTH_SHORT).show();
        } else if (!mEtNewPass.getText().toString().equals(mEtConfirmNewPass.getText().toString())){
            SmartToast.makeText(getActivity(),"两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        } else if (mEtNewPass.length() < 6){
            SmartToast.makeText(getActivity(),"密码长度至少6位", Toast.LENGTH_SHORT).show();
        } else if (SharePreferenceUtils.getInstance(getActivity()).getUser() == null){
            SmartToast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
        }else {
            String oldPsw = null;
            String newPsw = null;
            // A hashing exception is only printed, leaving that hash null so the check below
            // rejects it.
            try {
                oldPsw = MD5Util.getMD5(mEtOldPass.getText().toString().trim());
                newPsw = MD5Util.getMD5(mEtNewPass.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both hashes must be non-empty and not the literal text "null"; otherwise no request
            // is sent and an encryption-failure toast appears.
            if (!TextUtils.isEmpty(oldPsw) && !oldPsw.equals("null") && !TextUtils.isEmpty(newPsw) && !newPsw.equals("null")) {
                RequestParam requestParam = new RequestParam();
                HttpURL httpURL = new HttpURL();
                httpURL.setmBaseUrl(URLString.BASE_URL + URLString.CHANGE_PASS);
                httpURL.setmGetParamPrefix(URLString.CHANGE_PASS_OLD).setmGetParamValues(oldPsw);
                httpURL.setmGetParamPrefix(URLString.CHANGE_PASS_NEW).setmGetParamValues(newPsw);
                // Shown only after validation and hashing pass; both listeners below dismiss it.
                progressDialog.show();
                // The login flag and the stored user's id and token go with the request.
                requestParam.setmIsLogin(true);
                requestParam.setmId(SharePreferenceUtils.getInstance(getActivity()).getUser().getmId());
                requestParam.setmToken(SharePreferenceUtils.getInstance(getActivity()).getUser().getmToken());
                requestParam.setmHttpURL(httpURL);
                requestParam.setPostRequestMethod();
                requestParam.setmParserClassName(CommonParser.class.getName());
                RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), requestParam);
            } else {
                SmartToast.makeText(getActivity(),"密码加密失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(String.valueOf(object));
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (object != null && object instanceof Bean) {
                    Bean bean = (Bean) object;
                    if (bean != null){
                        // Code 200 shows the server message and closes the activity; any other
                        // code shows the message and keeps the form open for another try.
                        if (bean.getmCode() == 200){
                            SmartToast.makeText(getActivity(), bean.getmMessage(), Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else
                            SmartToast.makeText(getActivity(), bean.getmMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request, dismiss the dialog, log the error and show the shared
                // network error text, leaving the form as it was.
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppLog.Loge(" data failed to load" + error.getMessage());
                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
