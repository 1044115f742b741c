/*
 * Builds one edit screen whose title, hint, input style, prefilled value, request address and
 * parameter key all depend on the type from the intent. commit checks the text and the saved user,
 * then POSTs the text as a single query parameter while a progress dialog shows. On a 200 reply, a
 * profile value is also written back to the stored user before the screen closes. Any other reply,
 * or an error, leaves the screen open so the user can try again.
 */
package com.telrerex.telrerex.model.mine.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.net.CommonParser;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;

/**
 * One-field edit screen shared by the profile fields (17 nickname, 18 company name, 19 job,
 * 20 email) and the feedback form (-11).
 */
public class CommonChangePersonalInfoActivity extends FragmentActivity implements View.OnClickListener {
    public static final int TYPE_NICK_NAME = 17;
    public static final int TYPE_COMPANY_NAME = 18;
    public static final int TYPE_JOB = 19;
    public static final int TYPE_EMAIL = 20;
    /**
     * Also used when the intent has no TYPE extra.
     */
    public static final int TYPE_FEED_BACK = -11;

    /**
     * Read once in onCreate; initViews, commit, paramKey and saveValue all branch on it.
     */
    private int mType;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRlHeader;
    private EditText mEtContent;
    private Button mBtCommit;
    /**
     * Shown just before a request is sent and dismissed in both the success and the error
     * listener.
     */
    private ProgressDialog progressDialog;

    public static void toCommonChangePersonalInfoActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, CommonChangePersonalInfoActivity.class);
        intent.putExtra(IntentBundleKey.TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_change_personal_info);
        // A missing extra opens the feedback form.
        mType = getIntent().getIntExtra(IntentBundleKey.TYPE, TYPE_FEED_BACK);
        initHeader();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_iv_left:
                finish();
                break;
            case R.id.common_change_bt_commit:
                commit();
                break;
        }
    }

    private void initHeader() {
        mIvBack = (ImageView) findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) findViewById(R.id.header_rl);
        // The header's background is set to white here, in code.
        mRlHeader.setBackgroundResource(R.color.background_white);
        mIvBack.setOnClickListener(this);
    }

    private void initViews() {
        progressDialog = Utility.getLoadingBar(this);
        mEtContent = (EditText) findViewById(R.id.common_change_et);
        mBtCommit = (Button) findViewById(R.id.common_change_bt_commit);
        mBtCommit.setOnClickListener(this);

        // One line for a profile field, several for feedback.
        mEtContent.setSingleLine(mType != TYPE_FEED_BACK);
        // Null when no user is stored, and then the field starts empty.
        UserInfo ui = SharePreferenceUtils.getInstance(this).getUser();
        String value = null;
        switch (mType) {
            case TYPE_NICK_NAME:
                mTvTitle.setText("修改昵称");
                mEtContent.setHint("请输入昵称");
                value = ui == null ? null : ui.getmNickName();
                break;
            case TYPE_COMPANY_NAME:
                mTvTitle.setText("修改公司名称");
                mEtContent.setHint("请输入公司名称");
                value = ui == null ? null : ui.getmCompanyName();
                break;
            case TYPE_JOB:
                mTvTitle.setText("修改职位");
                mEtContent.setHint("请输入职位");
                value = ui == null ? null : ui.getmPosition();
                break;
            case TYPE_EMAIL:
                mTvTitle.setText("修改邮箱");
                mEtContent.setHint("请输入邮箱");
                mEtContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                value = ui == null ? null : ui.getmEmail();
                break;
            // Every type that is not matched above, not only TYPE_FEED_BACK, gets the multi-line
            // feedback layout.
            default:
                mTvTitle.setText("意见反馈");
                mEtContent.setHint("请输入您的意见或建议");
                mEtContent.setMinLines(5);
                mEtContent.setGravity(Gravity.TOP | Gravity.LEFT);
                break;
        }
        // Skips an empty value and the literal text "null", so neither is ever shown as a
        // prefilled value.
        if (!TextUtils.isEmpty(value) && !value.equals("null")) {
            mEtContent.setText(value);
            // Puts the cursor after the prefilled text.
            mEtContent.setSelection(value.length());
        }
    }

    private void commit() {
        // Trimmed, so input made only of spaces counts as empty.
        String content = mEtContent.getText().toString().trim();
        UserInfo ui = SharePreferenceUtils.getInstance(this).getUser();
        if (content.length() == 0) {
            // The field's own hint doubles as the message, for example the nickname prompt when
            // the nickname is empty.
            SmartToast.makeText(this, mEtContent.getHint(), Toast.LENGTH_SHORT).show();
        } else if (ui == null) {
            SmartToast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            RequestParam requestParam = new RequestParam();
            HttpURL httpURL = new HttpURL();
            // Both branches send the text as one query parameter, which HttpURL UTF-8 url-encodes,
            // and both use POST.
            if (mType == TYPE_FEED_BACK) {
                httpURL.setmBaseUrl(URLString.BASE_URL + URLString.FEED_BACK);
                httpURL.setmGetParamPrefix(URLString.FEED_BACK_CONTENT).setmGetParamValues(content);
            } else {
                httpURL.setmBaseUrl(URLString.BASE_URL + URLString.SET_PERSONAL_INFO);
                // paramKey picks the server's field name for the current type.
                httpURL.setmGetParamPrefix(paramKey()).setmGetParamValues(content);
            }
            // Shown before sending so that either listener can dismiss it.
            progressDialog.show();
            // Marks the request as logged in and gives it the member's id and token.
            requestParam.setmIsLogin(true);
            requestParam.setmId(ui.getmId());
            requestParam.setmToken(ui.getmToken());
            requestParam.setmHttpURL(httpURL);
            requestParam.setPostRequestMethod();
            requestParam.setmParserClassName(CommonParser.class.getName());
            // The trimmed text is captured by the success listener, so exactly what was sent is
            // what gets saved.
            RequestManager.getRequestData(this, createMyReqSuccessListener(content), createMyReqErrorListener(), requestParam);
        }
    }

    /**
     * Any type not matched here maps to the email key; feedback never reaches this method because
     * commit checks for it first.
     */
    private String paramKey() {
        switch (mType) {
            case TYPE_NICK_NAME:
                return URLString.SET_INFO_NAME;
            case TYPE_COMPANY_NAME:
                return URLString.SET_INFO_COM_NAME;
            case TYPE_JOB:
                return URLString.SET_INFO_JOB;
            default:
                return URLString.SET_INFO_EMAIL;
        }
    }

    /** Stores the new value in the saved user; feedback changes nothing there. */
    private void saveValue(String content) {
        // Reads the stored user again rather than reusing the one from commit, so a user saved in
        // the meantime is the one updated.
        UserInfo ui = SharePreferenceUtils.getInstance(this).getUser();
        // Nothing is saved if the user has been cleared since the request was sent, or for
        // feedback.
        if (ui == null || mType == TYPE_FEED_BACK) {
            return;
        }
        switch (mType) {
            case TYPE_NICK_NAME:
                ui.setmNickName(content);
                break;
            case TYPE_COMPANY_NAME:
                ui.setmCompanyName(content);
                break;
            case TYPE_JOB:
                ui.setmPosition(content);
                break;
            default:
                ui.setmEmail(content);
                break;
        }
        // Writes the changed user back, so later screens read the new value.
        SharePreferenceUtils.getInstance(this).saveUser(ui);
    }

    private Response.Listener<Object> createMyReqSuccessListener(final String content) {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(String.valueOf(object));
                // Dismissed first, so the dialog closes whatever the reply is.
                if (progressDialog != null)
                    progressDialog.dismiss();
                // A reply that is not a Bean only closes the dialog: no message is shown and the
                // screen stays open.
                if (object instanceof Bean) {
                    Bean bean = (Bean) object;
                    // Only code 200 saves the value and closes the screen; the server's message is
                    // shown in either case.
                    if (bean.getmCode() == 200) {
                        // Saved before finish, so the stored user is already up to date when the
                        // screen is gone.
                        saveValue(content);
                        SmartToast.makeText(CommonChangePersonalInfoActivity.this, bean.getmMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        SmartToast.makeText(CommonChangePersonalInfoActivity.this, bean.getmMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the screen stays open with the text kept, so the
                // user can commit again.
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppLog.Loge(" data failed to load" + error.getMessage());
                SmartToast.makeText(CommonChangePersonalInfoActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
