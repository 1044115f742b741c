/*
 * Builds the home screen: a rolling banner pager sized from the screen width plus a set of tiles
 * that each open another screen, then posts a home request as soon as the view exists. The success
 * listener closes the loading dialog and copies three phone numbers from the returned HomeBean
 * into static Constant fields. If that response has banners, it replaces mPagerDatas and rebuilds
 * the dot row and the pager. The error listener closes the dialog and shows a network toast.
 * initView must run before requestData, because both listeners rely on the dialog and pager views
 * that initView creates.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.Banner;
import com.telrerex.telrerex.bean.HomeBean;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.model.home.activities.AboutUsActivity;
import com.telrerex.telrerex.model.home.activities.ClientAndCaseActivity;
import com.telrerex.telrerex.model.home.activities.InOrOutServiceActivity;
import com.telrerex.telrerex.model.home.activities.NewProductCenterActivity;
import com.telrerex.telrerex.model.home.activities.NewsCenterActivity;
import com.telrerex.telrerex.model.home.activities.ProductCenterActivity;
import com.telrerex.telrerex.model.home.parsers.HomeParser;
import com.telrerex.telrerex.model.mine.activities.CommonChangePersonalInfoActivity;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.Constant;
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;
import com.telrerex.telrerex.widget.RollViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener{
    //首页轮播
    private RollViewPager mViewPager;
    /**
     * One dot view per banner, built in startRollPager and handed to the pager together with the
     * focus and normal images.
     */
    private ArrayList<View> dots = new ArrayList<>();// 添加显示的点
    private LinearLayout mDotLinear;
    private RelativeLayout pagerRelative;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private ArrayList<String> mTitles = new ArrayList<String>();
    /**
     * Image URLs taken from mPagerDatas in banner order; cleared and refilled on every rebuild.
     */
    public ArrayList<String> mImageUrls = new ArrayList<String>();

    /**
     * Banners from the latest response that had any; a response with a null or empty list leaves
     * the previous banners here.
     */
    private ArrayList<Banner> mPagerDatas = new ArrayList<Banner>();

    private LinearLayout mLlNewsCenter;
    private LinearLayout mLlClientCase;
    private LinearLayout mLlExpShare;

    private LinearLayout mLlServiceOutProtect;
    private LinearLayout mLlServiceInProtect;

    private LinearLayout mLlLinesOrder;

    private LinearLayout mLlMore;

    private LinearLayout mLlAboutUs;
    private LinearLayout mLlFeedBack;

    //饮品线
    private LinearLayout mLlAllFactoryLine;
    private LinearLayout mLlLightBeerLine;
    private LinearLayout mLlBeerLine;
    private LinearLayout mLlSodasLine;
    private LinearLayout mLlCondimentLine;
    private LinearLayout mLlWaterLine;
    private LinearLayout mLlFruitJuiceLine;

    private TextView mTvTitle;

    /**
     * Created in initView, shown by requestData, and dismissed by either listener or by onDestroy.
     */
    private ProgressDialog progressDialog;

    private String[] titles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A home request still due is dropped with the screen, so its dialog is closed here.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the nine tiles registered in initView send clicks here; an id without a case does
        // nothing.
        switch (v.getId()){
            case R.id.home_ll_about_us://关于我们
                AboutUsActivity.toAboutUsActivity(getActivity());
                break;
            case R.id.home_ll_feed_back://意见反馈
                CommonChangePersonalInfoActivity.toCommonChangePersonalInfoActivity(getActivity(), CommonChangePersonalInfoActivity.TYPE_FEED_BACK);
                break;
            case R.id.home_ll_news_center://新闻动态
                NewsCenterActivity.toNewsCenterActivity(getActivity());
                break;
            case R.id.home_ll_client_case://客户案例
                ClientAndCaseActivity.toClientAndCaseActivity(getActivity());
                break;
            case R.id.home_ll_exp_share://体验分享
                // The 2 selects content on the product center screen. It must match what that
                // screen expects.
                ProductCenterActivity.toProductCenterActivity(getActivity(), 2);
                break;
            case R.id.home_ll_service_out_protect://企外保障
                // Three tiles open the same service screen, and the InOrOutServiceFragment
                // constant passed in picks its content.
                InOrOutServiceActivity.toInOrOutServiceActivity(getActivity(), InOrOutServiceFragment.SERVICE_OUT);
                break;
            case R.id.home_ll_service_in_protect://企内保障
                InOrOutServiceActivity.toInOrOutServiceActivity(getActivity(), InOrOutServiceFragment.SERVICE_IN);
                break;
            case R.id.home_ll_line://线上商务
                InOrOutServiceActivity.toInOrOutServiceActivity(getActivity(), InOrOutServiceFragment.LINE_ORDER);
                break;
            case R.id.home_ll_more://更多产品线
                NewProductCenterActivity.toNewProductCenterActivity(getActivity());
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This order matters, since requestData shows the dialog that initView creates and the
        // success path fills pager views that initPager looks up.
        initView(view);
        requestData();
    }

    private void initView(View view){
        progressDialog = Utility.getLoadingBar(getActivity());
        //轮播图
        initPager(view);
        mLlNewsCenter = (LinearLayout) view.findViewById(R.id.home_ll_news_center);
        mLlClientCase = (LinearLayout) view.findViewById(R.id.home_ll_client_case);
        mLlExpShare = (LinearLayout) view.findViewById(R.id.home_ll_exp_share);

        mLlServiceOutProtect = (LinearLayout) view.findViewById(R.id.home_ll_service_out_protect);
        mLlServiceInProtect = (LinearLayout) view.findViewById(R.id.home_ll_service_in_protect);

        mLlLinesOrder = (LinearLayout) view.findViewById(R.id.home_ll_line);

        mLlMore = (LinearLayout) view.findViewById(R.id.home_ll_more);

        mLlAboutUs = (LinearLayout) view.findViewById(R.id.home_ll_about_us);
        mLlFeedBack = (LinearLayout) view.findViewById(R.id.home_ll_feed_back);
        //给点击事件
        mLlAboutUs.setOnClickListener(this);
        mLlFeedBack.setOnClickListener(this);

        mLlNewsCenter.setOnClickListener(this);
        mLlClientCase.setOnClickListener(this);
        mLlExpShare.setOnClickListener(this);

        mLlServiceOutProtect.setOnClickListener(this);
        mLlServiceInProtect.setOnClickListener(this);

        mLlLinesOrder.setOnClickListener(this);

        mLlMore.setOnClickListener(this);
    }

    private void initPager(View view){
        pagerRelative = (RelativeLayout) view.findViewById(R.id.roll_pager_relative);
        // The cast needs the pager container's parent to be a LinearLayout; any other parent makes
        // this line throw ClassCastException.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pagerRelative.getLayoutParams();
        // Keeps the banner area at half the screen width, for example a width of 1080 gives a
        // height of 540, which is a 2:1 strip.
        linearParams.height = Constant.SCREEN_WIDTH / 2;
        pagerRelative.setLayoutParams(linearParams);

        mViewPager = (RollViewPager) view.findViewById(R.id.roll_pager_viewpager);
        // The callback body is empty, so tapping a banner has no effect.
        mViewPager.setPagerCallback(new RollViewPager.OnPagerClickCallback() {
            @Override
            public void onPagerClick(int position) {
            }
        });
        mDotLinear = (LinearLayout) view.findViewById(R.id.roll_pager_dot_linear);
    }

    private void startRollPager(){
        // Each call rebuilds everything from mPagerDatas. Clearing the lists and the dot container
        // first stops a second response from adding a second row of dots.
        dots.clear();
        imageViews.clear();
        mTitles.clear();
        mImageUrls.clear();
        mDotLinear.removeAllViews();
        // With no banners it returns right after the clearing, so no dots are built and the pager
        // is not restarted.
        if (mPagerDatas == null || mPagerDatas.size() == 0){
            pagerRelative.setVisibility(View.VISIBLE);
            return;
        }
        for (int i = 0 ; i < mPagerDatas.size() ; i ++){
            mImageUrls.add(mPagerDatas.get(i).getmImageUrl());
            ImageView dot = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Layout margins are in pixels, so there are 5 px on each side of every dot.
            params.leftMargin = 5;
            params.rightMargin = 5;
            dot.setLayoutParams(params);

            // The first dot starts focused and the rest start normal; with three banners that
            // gives focus, normal, normal.
            if (i != 0) {
                dot.setBackgroundResource(R.mipmap.dot_normal);
            } else {
                dot.setBackgroundResource(R.mipmap.dot_focus);
            }
            mDotLinear.addView(dot);
            dots.add(dot);
        }
        // The pager receives the URL list and the dots together with both image resources, so it
        // can swap which dot is focused as it rolls.
        mViewPager.setUriList(mImageUrls);
        mViewPager.setDot(dots, R.mipmap.dot_focus, R.mipmap.dot_normal);
        // On the first build the pager may have no adapter yet, so the refresh is skipped.
        if (mViewPager.getAdapter() != null)
            mViewPager.getAdapter().notifyDataSetChanged();
        // Before startRoll, the pager's callback is removed, its current item is reset and its
        // adapter flag is cleared, so the rebuilt list starts from its first item.
        mViewPager.removeCallback();
        mViewPager.resetCurrentItem();
        mViewPager.setHasSetAdapter(false);
        mViewPager.startRoll();
    }

    /**
     * Sends a POST to BASE_URL plus HOME through RequestManager, with HomeParser named as the
     * parser for the response.
     */
    private void requestData(){
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.HOME);
        if (progressDialog != null)
            progressDialog.show();
        UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
        // With no stored user, the request goes out without a login flag, token or id.
        if (ui != null){
            param.setmIsLogin(true);
            param.setmToken(ui.getmToken());
            param.setmId(ui.getmId());
        }
        param.setmHttpURL(url);
        param.setPostRequestMethod();
        param.setmParserClassName(HomeParser.class.getName());
        RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(),
                createMyReqErrorListener(), param);
    }
    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                // Logs the parsed result before the dialog is closed.
                AppLog.Logd(object.toString());
                if (progressDialog != null)
                    progressDialog.dismiss();
                // The listener acts only on a HomeBean; any other result just closes the dialog.
                if (object instanceof HomeBean){
                    HomeBean hb = (HomeBean) object;
                    if (hb != null){
                        // These static fields are shared across the app and are overwritten on
                        // every successful response, even with whatever null values the bean
                        // holds.
                        Constant.IN_PHONE = hb.getmQiNeiPhone();
                        Constant.OUT_PHONE = hb.getmQiWaiPhone();
                        Constant.LINE_ORDER_PHONE = hb.getmLineOrderPhone();
                        ArrayList<Banner> list = hb.getmArrayList();
                        // The banner list is replaced only when the response has at least one
                        // banner.
                        if (list != null && list.size() > 0){
                            //初始化轮播
                            mPagerDatas.clear();
                            mPagerDatas.addAll(list);
                            startRollPager();
                        }
                    }
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //失败，请求不到服务器或服务器异常
                Log.d("Fly"," data failed to load" +error.getMessage());
                if (progressDialog != null)
                    progressDialog.dismiss();
                try {
                    // The try keeps a failure while showing the toast from escaping the listener,
                    // for example when the fragment is detached and getActivity() returns null.
                    SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
