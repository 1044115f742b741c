/*
 * Shows the details of one order whose id comes from the hosting activity's launch intent.
 * onCreate reads the id, and onViewCreated sets up the header, binds the views and then asks for
 * the order. The success listener closes the loading dialog and hands an Order to fillData, which
 * writes the text fields and fills two image strips. The error listener closes the dialog and
 * shows a network toast. The progress dialog is shared state: it is created in initViews and shown
 * in requestData, so those two calls must run in that order.
 */
package com.telrerex.telrerex.model.mine.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.Order;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.model.mine.parser.OrderInfoParser;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;

public class OrderInfoFragment extends Fragment implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRlHeader;

    private LinearLayout mLlMemberImgs;
    private TextView mTvTime;
    private TextView mTvOrderSn;
    private TextView mTvMemberIntro;

    private LinearLayout mLlDepartImgs;
    private TextView mTvDepartIntro;
    private int mOrderId;

    public OrderInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // A missing extra gives 0, and requestData skips every id at or below 0, so the screen
        // then stays empty without any dialog or message.
        mOrderId = intent.getIntExtra(IntentBundleKey.ID, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_info, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still due is dropped with the screen, so its dialog is closed here.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener (in initHeader), so it is the only
        // case handled.
        switch (v.getId()) {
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
        // requestData shows progressDialog, which initViews creates, so initViews must run first
        // or show() would be called on null.
        requestData();
    }

    private void initHeader(View view) {
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);
        mIvBack.setOnClickListener(this);
        mTvTitle.setText("详情");
    }


    private void initViews(View view) {
        // The loading dialog is created here and shown later by requestData; both response
        // listeners close it again.
        progressDialog = Utility.getLoadingBar(getActivity());
        mTvOrderSn = (TextView) view.findViewById(R.id.order_info_sn);
        mTvTime = (TextView) view.findViewById(R.id.order_info_time);
        mLlMemberImgs = (LinearLayout) view.findViewById(R.id.order_info_ll);
        mTvMemberIntro = (TextView) view.findViewById(R.id.order_info_content);
        mLlDepartImgs = (LinearLayout) view.findViewById(R.id.order_info_ll_1);
        mTvDepartIntro = (TextView) view.findViewById(R.id.order_info_content_1);
    }

    /**
     * 访问详情
     */
    private void requestData() {
        // Non-positive ids send nothing: no dialog is shown and no toast appears.
        if (mOrderId > 0) {
            UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
            // With no stored user the request needs a login it cannot give, so a login toast is
            // shown and the method returns before the dialog opens.
            if (ui == null) {
                SmartToast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }
            progressDialog.show();

            RequestParam param = new RequestParam();
            HttpURL url = new HttpURL();
            // The endpoint is the base URL plus the order-info path, with the id added as a
            // prefix/value parameter pair; for example, id 42 is passed as the string "42".
            url.setmBaseUrl(URLString.BASE_URL + URLString.ORDER_INFO);
            url.setmGetParamPrefix(URLString.ORDER_INFO_ID).setmGetParamValues(mOrderId + "");
            param.setmHttpURL(url);
            // The request goes out as POST and carries the stored user's id and token as login
            // data. The parser is named by its class name.
            param.setPostRequestMethod();
            param.setmIsLogin(true);
            param.setmId(ui.getmId());
            param.setmToken(ui.getmToken());
            param.setmParserClassName(OrderInfoParser.class.getName());
            RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
        }
    }

    /**
     * 处理详情
     */
    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Only an Order result fills the screen; any other result just closes the dialog
                // and leaves the views as they were.
                if (object instanceof Order) {
                    Order order = (Order) object;
                    fillData(order);
                }

            }
        };
    }

    /**
     * 显示信息
     */
    private void fillData(Order order){
        mTvTime.setText("下单时间:"+order.getmTime());
        mTvOrderSn.setText("订单编号:"+order.getmOrderSn());
        mTvMemberIntro.setText(order.getmMemberIntro());
        mTvDepartIntro.setText(order.getmDepartIntro());
        String memberImgs = order.getmMemberImg();
        if (!TextUtils.isEmpty(memberImgs) && !memberImgs.equals("null")){
            // String.split drops trailing empty pieces, so "a.jpg," gives one URL and "," gives an
            // empty array, which the length check below skips.
            String [] imgs = memberImgs.split(",");
            if (imgs.length>0){
                // Old children are cleared first so that a repeated fill replaces the strip
                // instead of appending to it.
                mLlMemberImgs.removeAllViews();
                for(int i=0;i<imgs.length;i++){
                    String imageUrl = imgs[i];
                    ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_info_iv, null);
                    AppLog.Logd("imageview::"+(imageView==null));
                    if(imageView!=null) {
                        ImageLoader.getInstance().displayImage(imageUrl, imageView);
                    }
                    mLlMemberImgs.addView(imageView);
                }
            }
        }
        // The depart strip follows the same steps as the member strip, including the null-text
        // check, the clearing and one inflated view per URL.
        String departImgs = order.getmDepartImg();
        if (!TextUtils.isEmpty(departImgs) && !departImgs.equals("null")){
            String [] imgs = departImgs.split(",");
            if (imgs.length>0){
                mLlDepartImgs.removeAllViews();
                for(int i=0;i<imgs.length;i++){
                    String imageUrl = imgs[i];
                    ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_info_iv, null);
                    if(imageView!=null) {
                        ImageLoader.getInstance().displayImage(imageUrl, imageView);
                    }
                    mLlDepartImgs.addView(imageView);
                }
            }
        }
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppLog.Loge(" data failed to load" + volleyError.getMessage());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
