/*
 * Shows a detail page in a WebView for the URL passed in the host activity's intent, together with
 * an optional label line. For product lines it also shows a collect toggle, a contact button and
 * an after-service button. onCreate reads every input from that intent, and initHeader and
 * initViews then use those values to choose what is visible. A collect tap posts the item id. A
 * reply with code 200 flips the local collect state, updates the icon and also writes the state
 * into the static ProductSubActivity.COLLECT. The shared progressDialog is shown for a request and
 * closed by either listener, or when the page reaches full progress.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.Bean;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.bean.req.ReqCommonBean;
import com.telrerex.telrerex.model.conversation.activities.ChatActivity;
import com.telrerex.telrerex.model.home.activities.AfterServiceActivity;
import com.telrerex.telrerex.model.home.activities.ProductSubActivity;
import com.telrerex.telrerex.model.home.parsers.CommonListParser;
import com.telrerex.telrerex.model.mine.activities.TelrerexLoginActivity;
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
 *
 * 描述: 图文详情界面
 */
public class ImgAndTextFragment extends Fragment implements View.OnClickListener {
    private ImageView mIvBack;
    private ImageView mIvRight;
    /**
     * Destroyed in onDestroy so the page it holds is released along with the fragment.
     */
    private WebView mWebView;
    private TextView mTvTitle;
    private TextView mTvLabel;
    private RelativeLayout mRlHeader;
    private TextView mTvXiaDan;
    private TextView mTvContact;

    private String mUrl;
    private String mLabel;
    private String mId;
    /**
     * The collect state: 0 shows the normal icon and any other value shows the focused icon. A
     * successful toggle sets it to 0 or 1.
     */
    private int collect;
    /**
     * Decides whether the collect icon and the contact and after-service buttons are shown.
     */
    private boolean isProductLine;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inputs come from the host activity's intent, not from fragment arguments. A missing
        // string extra gives null, a missing int gives 0 and a missing boolean gives false.
        mUrl = getActivity().getIntent().getStringExtra(IntentBundleKey.URL);
        mLabel = getActivity().getIntent().getStringExtra(IntentBundleKey.LABEL);
        isProductLine = getActivity().getIntent().getBooleanExtra(IntentBundleKey.PRODUCT_LINE, false);
        collect = getActivity().getIntent().getIntExtra(IntentBundleKey.COLLECT, 0);
        mId = getActivity().getIntent().getStringExtra(IntentBundleKey.ID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) mWebView.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_img_and_text, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back closes the whole host activity, not just this fragment.
            case R.id.header_iv_left:
                getActivity().finish();
                break;
            case R.id.header_iv_right:
                //收藏
                collect();
                break;
            // This button opens the after-service screen directly and sends no request.
            case R.id.img_text_commit:
                //售后
                AfterServiceActivity.toAfterServiceActivity(getActivity(), AfterServiceFragment.TYPE_LINE_ORDER);
                break;
            case R.id.img_text_contact:
                //联系客服
                contact();
                break;
        }
    }
    private void commit(){
        UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
        if(ui==null){
            TelrerexLoginActivity.toTelrerexLoginActivity(getActivity());
        } else {
            if (progressDialog != null)
                progressDialog.show();
            RequestParam param = new RequestParam();
            HttpURL url = new HttpURL();
            url.setmBaseUrl(URLString.BASE_URL + URLString.SERVICE_COMMIT);
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_TYPE).setmGetParamValues("3");
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_CONTENT).setmGetParamValues(mId);
            url.setmGetParamPrefix(URLString.SERVICE_COMMIT_IMG).setmGetParamValues("");
            param.setmId(ui.getmId());
            param.setmToken(ui.getmToken());
            param.setmIsLogin(true);
            param.setmHttpURL(url);
            param.setPostRequestMethod();
            param.setmParserClassName(CommonListParser.class.getName());
            RequestManager.getRequestData(getActivity(), createMyOrderReqSuccessListener(),
                    createMyReqErrorListener(), param);
        }
    }
    private Response.Listener<Object> createMyOrderReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (object instanceof ReqCommonBean){
                    ReqCommonBean rcb = (ReqCommonBean) object;
                    if (rcb.getmCode() == 200){
                        SmartToast.makeText(getActivity(), rcb.getmMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        SmartToast.makeText(getActivity(), rcb.getmMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }
    private void collect(){
        //产品收藏 注销产品收藏
        if (TextUtils.isEmpty(mId) || mId.equals("null"))
            return;
        UserInfo ui = SharePreferenceUtils.getInstance(getContext()).getUser();
        // With no stored user, nothing is sent and the collect state stays as it was.
        if (ui == null ){
            SmartToast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            TelrerexLoginActivity.toTelrerexLoginActivity(getActivity());
        } else {
            if (progressDialog != null)
                progressDialog.show();
            RequestParam param = new RequestParam();
            HttpURL url = new HttpURL();
            url.setmBaseUrl(URLString.BASE_URL + URLString.COLLECT);
            // The item id goes on the URL through HttpURL's parameter setters, while the request
            // itself is a POST.
            url.setmGetParamPrefix(URLString.COLLECT_ID).setmGetParamValues(mId);
            param.setmHttpURL(url);
            param.setPostRequestMethod();
            param.setmIsLogin(true);
            param.setmId(ui.getmId());
            param.setmToken(ui.getmToken());
            // The success listener below expects a Bean from this parser; any other result only
            // closes the dialog.
            param.setmParserClassName(CommonParser.class.getName());
            RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(),
                    createMyReqErrorListener(), param);
        }
    }

    /**
     * Requires a stored user and uses that user's salesman value as the chat target; an empty
     * value or "null" shows a busy message instead.
     */
    private void contact(){
        UserInfo userInfo = SharePreferenceUtils.getInstance(getContext()).getUser();
        if (userInfo == null)
            TelrerexLoginActivity.toTelrerexLoginActivity(getActivity());
        else {
            String phone = userInfo.getmSalesMan();
            if (TextUtils.isEmpty(phone) || phone.equals("null")){
                SmartToast.makeText(getActivity(), "客服忙，请稍后联系", Toast.LENGTH_SHORT).show();
            } else {
                // The chat screen receives the salesman value under the "userId" extra.
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", phone));
            }
        }
    }

    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (object instanceof Bean){
                    Bean bean = (Bean) object;
                    // The server message is shown whether or not the toggle succeeded.
                    SmartToast.makeText(getActivity(), bean.getmMessage(), Toast.LENGTH_SHORT).show();
                    // Only a code of 200 flips the state. From collect 0 the icon turns focused
                    // and collect becomes 1; a second success turns it back to normal and 0.
                    if (bean.getmCode() == 200){
                        if (collect == 0) {
                            mIvRight.setImageResource(R.mipmap.icon_collect_focus);
                            collect = 1;
                        } else {
                            mIvRight.setImageResource(R.mipmap.icon_collect_normal);
                            collect = 0;
                        }
                        // A static field, so the new state is shared beyond this fragment.
                        ProductSubActivity.COLLECT = collect;
                    }
                }

            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.Loge(" data failed to load" + error.getMessage());
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Unlike HomeFragment, this toast is not wrapped in a try.
                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initHeader runs before initViews, so progressDialog is still null at that point; the
        // null checks in the request paths cover that case.
        initHeader(view);
        initViews(view);
    }

    private void initHeader(View view){
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mTvLabel = (TextView) view.findViewById(R.id.img_text_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);
        mIvRight = (ImageView) view.findViewById(R.id.header_iv_right);

        mTvTitle.setText("详情");
        mIvRight.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        // The label line is hidden for a null, empty or "null" label.
        if (TextUtils.isEmpty(mLabel) || mLabel.equals("null")){
            mTvLabel.setVisibility(View.GONE);
        } else {
            mTvLabel.setText(mLabel);
            mTvLabel.setVisibility(View.VISIBLE);
        }
        // The starting icon comes from the collect value in the intent, and clicks are handled
        // only while the icon is visible.
        if (isProductLine){
            mIvRight.setVisibility(View.VISIBLE);
            if (collect == 0)
                mIvRight.setImageResource(R.mipmap.icon_collect_normal);
            else
                mIvRight.setImageResource(R.mipmap.icon_collect_focus);
        } else {
            mIvRight.setVisibility(View.GONE);
        }

    }

    private void initViews(View view){
        // Page loading does not show this dialog. The chrome client only dismisses it, which also
        // closes one left open by a collect request.
        progressDialog = Utility.getLoadingBar(getActivity());
        mWebView = (WebView) view.findViewById(R.id.img_text_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Text is drawn at 120 percent of its normal size.
        mWebView.getSettings().setTextZoom(120);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        // SINGLE_COLUMN lays page content out to fit the view's width.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if ( newProgress == 100) {
                    // progressDialog is created just above, before this client is attached, so it
                    // is set by the time progress reaches 100.
                    progressDialog.dismiss();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new myWebViewClient());
        mWebView.loadUrl(mUrl);
        //联系客服
        mTvContact = (TextView) view.findViewById(R.id.img_text_contact);
        mTvContact.setOnClickListener(this);
        //线上交易
        mTvXiaDan = (TextView) view.findViewById(R.id.img_text_commit);
        mTvXiaDan.setOnClickListener(this);
        // Product lines get both bottom buttons; other pages hide both.
        if (isProductLine){
            mTvContact.setVisibility(View.VISIBLE);
            mTvXiaDan.setVisibility(View.VISIBLE);
        } else {
            mTvContact.setVisibility(View.GONE);
            mTvXiaDan.setVisibility(View.GONE);
        }
    }

    /**
     * Loads every link inside this WebView and returns true, so the page never hands navigation
     * off to another app.
     */
    private class myWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
