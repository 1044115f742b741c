/*
 * Shows one of three service pages (after-sales within warranty, spare parts and out-of-warranty
 * service, or product ordering), chosen by an integer type in the hosting activity's intent. That
 * type is read once in onCreate. It sets the title, intro text and button label in initViews,
 * picks which chat contact the contact button opens, and picks which AfterServiceActivity mode
 * commit launches. The three contact ids live in static Constant fields. onResume fetches them
 * through requestData when the order-line id is missing and a user is stored, and the success
 * listener overwrites all three. Both action buttons need a stored user and otherwise open the
 * login screen.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.HomeBean;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.model.conversation.activities.ChatActivity;
import com.telrerex.telrerex.model.home.activities.AfterServiceActivity;
import com.telrerex.telrerex.model.home.parsers.HomeParser;
import com.telrerex.telrerex.model.mine.activities.TelrerexLoginActivity;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.Constant;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;

public class InOrOutServiceFragment extends Fragment implements View.OnClickListener{
    //头部
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRlHeader;
    //布局
    private TextView mTvContact;
    private TextView mTvIntro;
    private TextView mTvCommit;
    //进出服务的Type
    private int mServiceType;
    //进出服务的类型
    public static final int SERVICE_IN = 17;
    public static final int SERVICE_OUT = 18;
    /**
     * Never tested by value here; the ordering page is the fallback for every type other than 17
     * and 18.
     */
    public static final int LINE_ORDER = 19;
    /**
     * Created in initViews; only the request error listener dismisses it, and nothing in this
     * class shows it.
     */
    private ProgressDialog progressDialog;


    /******************************生命周期***********************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the hosting activity's intent, not from fragment arguments. A missing extra
        // gives 0, which matches neither SERVICE_IN (17) nor SERVICE_OUT (18), so that page is
        // drawn and behaves as the product-ordering page.
        mServiceType = getActivity().getIntent().getIntExtra(IntentBundleKey.TYPE,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_in_or_out, container, false);
    }


    /*************************事件监听****************************/
    @Override
    public void onClick(View v) {
        // Read fresh on each click. A null user is treated as logged out, and both action buttons
        // then open the login screen and return without acting.
        UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
        switch (v.getId()){
            case R.id.in_out_contact:
                //进入聊天室
                if (ui==null) {
                    TelrerexLoginActivity.toTelrerexLoginActivity(getActivity());
                    return;
                }
                // The chat partner id comes from the Constant field for this page's type. If that
                // id is empty, for example before requestData has succeeded, a "no agent free"
                // toast appears ("no salesperson" on the ordering page) and ChatActivity is not
                // opened with a blank userId.
                if (mServiceType==SERVICE_IN){
                    if (TextUtils.isEmpty(Constant.IN_PHONE)){
                        SmartToast.makeText(getActivity(),"暂无客服空闲",Toast.LENGTH_SHORT).show();
                    }else {
                        startActivity(new Intent(getActivity(),ChatActivity.class).putExtra("userId", Constant.IN_PHONE));
                    }
                }else if (mServiceType==SERVICE_OUT){
                    if (TextUtils.isEmpty(Constant.OUT_PHONE)){
                        SmartToast.makeText(getActivity(),"暂无客服空闲",Toast.LENGTH_SHORT).show();
                    }else {
                        startActivity(new Intent(getActivity(),ChatActivity.class).putExtra("userId", Constant.OUT_PHONE));
                    }
                }else {
                    if (TextUtils.isEmpty(Constant.LINE_ORDER_PHONE)){
                        SmartToast.makeText(getActivity(),"暂无销售人员",Toast.LENGTH_SHORT).show();
                    }else {
                        startActivity(new Intent(getActivity(),ChatActivity.class).putExtra("userId", Constant.LINE_ORDER_PHONE));
                    }
                }

                break;
            case R.id.in_out_commit:
                //去确认信息
                if (ui==null) {
                    TelrerexLoginActivity.toTelrerexLoginActivity(getActivity());
                    return;
                }
                commit();
                break;
            // The header back arrow is registered in initHeader, and clicking it closes the whole
            // hosting activity.
            case R.id.header_iv_left:
                getActivity().finish();
                break;
        }
    }
    /****************************初始化view***************************/
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header must be set up first, because initViews writes to mTvTitle, which only
        // initHeader looks up; swapping the calls would dereference a null view.
        initHeader(view);
        initViews(view);
    }

    private void initHeader(View view){
        mIvBack = (ImageView)view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView)view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout)view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);
        mIvBack.setOnClickListener(this);
    }

    private void initViews(View view){
        progressDialog=Utility.getLoadingBar(getActivity());
        //初始化布局
        mTvContact = (TextView)view.findViewById(R.id.in_out_contact);
        mTvCommit = (TextView)view.findViewById(R.id.in_out_commit);
        mTvContact.setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
        // Only the in-warranty page labels the button as an after-sales service request; the
        // out-of-warranty and ordering pages both label it as confirming an order.
        if (mServiceType==SERVICE_IN){
            mTvCommit.setText("售后服务要求");
        }else {
            mTvCommit.setText("确认下单");
        }
        //简介
        mTvIntro = (TextView)view.findViewById(R.id.in_out_intro);
        if (mServiceType==SERVICE_IN){
            mTvTitle.setText("质保期内服务");
            mTvIntro.setText("1、我方承诺在质保期范围内的质量问题，会在24小时内给予回复。\n" +
                    "2、质保期内，关键零部件及重要配套件在服务范围内，日常损耗件除外。\n" +
                    "3、质保期内发生紧急抢修事故的,我方在接到事故通知后,立即给予回复。");
        }else if (mServiceType==SERVICE_OUT){
            mTvTitle.setText("备件、质保期外服务");
            mTvIntro.setText("在质保期满后，质保期外我们将一如既往为用户进行全面的服务，定期进行回访，" +
                    "对客户提出的问题及时处理，为了让客户放心，我们将指定专人负责客户服务工作。");
        }else {
            mTvTitle.setText("产品订购服务");
            mTvIntro.setText("提供售前咨询及项目规划，包括生产线产能规划、设备选型、灌装设计、饮料前处理设计等。");
        }

    }


    /*****************************确认******************************/
    private void commit(){
        // Maps the page type to an AfterServiceFragment mode: 17 goes to
        // TYPE_AFTER_SERVICE_REQUIRE, 18 to TYPE_AFTER_SERVICE_SQARE, and any other value to
        // TYPE_LINE_ORDER.
        if (mServiceType==SERVICE_IN){
            AfterServiceActivity.toAfterServiceActivity(getActivity(), AfterServiceFragment.TYPE_AFTER_SERVICE_REQUIRE);
        }else if (mServiceType==SERVICE_OUT){
            AfterServiceActivity.toAfterServiceActivity(getActivity(), AfterServiceFragment.TYPE_AFTER_SERVICE_SQARE);
        }else {
            AfterServiceActivity.toAfterServiceActivity(getActivity(), AfterServiceFragment.TYPE_LINE_ORDER);
        }
    }


    /** **************** 获取首页数据 ***************** */
    private void requestData() {
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.HOME);
        UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();

        // Token and id are attached only when a user is stored; onResume only calls this method
        // after confirming one exists.
        if (ui != null) {
            param.setmIsLogin(true);
            param.setmToken(ui.getmToken());

            param.setmId(ui.getmId());
        }
        param.setmHttpURL(url);
        param.setPostRequestMethod();
        param.setmParserClassName(HomeParser.class.getName());
        RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
    }

    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                // Any other result type is only logged. The three ids are copied as returned, and
                // onResume treats an empty LINE_ORDER_PHONE or the literal text "null" as absent
                // and fetches again.
                if (object instanceof HomeBean) {
                    HomeBean hb = (HomeBean) object;
                    if (hb != null) {
                        Constant.IN_PHONE = hb.getmQiNeiPhone();
                        Constant.OUT_PHONE = hb.getmQiWaiPhone();
                        Constant.LINE_ORDER_PHONE = hb.getmLineOrderPhone();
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
                if (progressDialog!=null)
                    progressDialog.dismiss();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the order-line id triggers the fetch, although a successful response refreshes all
        // three ids. Without a stored user no request is made, and the contact button keeps
        // showing its toast.
        if (TextUtils.isEmpty(Constant.LINE_ORDER_PHONE)||Constant.LINE_ORDER_PHONE.equals("null")){
            UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
            if (ui!=null)
            requestData();
        }

    }
}
