/*
 * Shows a paged list for the item whose ID and title come from the host activity's intent, fetched
 * ten rows at a time from the EXP_SHARE endpoint. onCreate reads the ID and label. onViewCreated
 * sets the header title and back button, builds the list and sends the first request behind a
 * loading dialog. Pull-down refresh resets the start offset and replaces the rows, and pull-up
 * load appends the next page until a short or empty page ends paging. Tapping a row opens
 * ImgAndTextActivity, and the header's back icon finishes the host activity.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.CommonBean;
import com.telrerex.telrerex.bean.req.ReqCommonBean;
import com.telrerex.telrerex.model.home.activities.ImgAndTextActivity;
import com.telrerex.telrerex.model.home.parsers.CommonListParser;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;
import com.telrerex.telrerex.widget.CommonAdapter;
import com.telrerex.telrerex.widget.ViewHolder;
import com.telrerex.telrerex.widget.XListView;

import java.util.ArrayList;

public class ExpShareFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener {
    private XListView mListView;
    private CommonAdapter<CommonBean> mAdapter;
    /**
     * Shared by reference with mAdapter, which draws straight from this list.
     */
    private ArrayList<CommonBean> mDatas=new ArrayList<CommonBean>();
    private ProgressDialog progressDialog;

    private TextView mTvTitle;//标题
    private ImageView mIvBack;//返回键
    private RelativeLayout mRlHeader;
    /**
     * Both are read from the host activity's intent in onCreate. mId is sent as the EXP_SHARE_ID
     * parameter and mLabel becomes the header title.
     */
    private String mId,mLabel;
    /**
     * Offset sent as the START parameter; after a non-empty page it matches mDatas.size().
     */
    private int start=0;
    private int requestTimes=0;
    /**
     * True after a short or empty page; it blocks further load-more requests until a refresh.
     */
    private boolean reqFinish=false;
    /**
     * When set, the next non-empty page replaces mDatas instead of being appended to it.
     */
    private boolean isRefrash=false;
    /**
     * True until the first response with code 200; an empty first result stays silent instead of
     * showing the "no more data" toast.
     */
    private boolean isFirst=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so mLabel is set by the time initHeader puts it into the
        // title.
        mId = getActivity().getIntent().getStringExtra(IntentBundleKey.ID);
        mLabel=getActivity().getIntent().getStringExtra(IntentBundleKey.LABEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exp_share, container, false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener; it closes the whole host
        // activity.
        switch (v.getId()){
            case R.id.header_iv_left:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header and list are set up before requestData, because the response listeners use
        // mListView and progressDialog.
        initHeader(view);
        initViews(view);
        if(progressDialog!=null){
            progressDialog.show();
        }
        requestData();
    }


    private void initHeader(View view){
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle=(TextView)view.findViewById(R.id.header_title);
        mRlHeader=(RelativeLayout) view.findViewById(R.id.header_rl);
        // Gives the shared header layout a white background on this screen.
        mRlHeader.setBackgroundResource(R.color.background_white);
        mIvBack.setOnClickListener(this);
        mTvTitle.setText(mLabel);
    }
    private void initViews(View view){
        progressDialog= Utility.getLoadingBar(getActivity());
        mListView=(XListView)view.findViewById(R.id.exp_share_xlist);
        // Each row shows the label, the time and the icon, and makes the large icon visible.
        mAdapter=new CommonAdapter<CommonBean>(getActivity(),mDatas,R.layout.item_label_time) {
            @Override
            public void convert(ViewHolder holder, CommonBean item, int position) {
                holder.setText(R.id.label_time_label,item.getmLabel());
                holder.setText(R.id.label_time_time,item.getmTime());
                holder.setImageResource(item.getmIcon(),R.id.label_time_item_icon_big);
                holder.getView(R.id.label_time_item_icon_big).setVisibility(View.VISIBLE);
            }
        };
        mListView.setXListViewListener(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(true);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }
    @Override
    public void onRefresh() {
        // Going back to offset 0 and clearing reqFinish reopens paging after the list ran out of
        // rows.
        requestTimes=0;
        start=0;
        isRefrash=true;
        reqFinish=false;
        requestData();
    }

    @Override
    public void onLoadMore() {
        // When no more pages exist, no request is sent, but the footer indicator must still be
        // stopped.
        if(reqFinish){
            SmartToast.makeText(getActivity(),R.string.xlistview_no_more_data,Toast.LENGTH_SHORT).show();
            onLoad();
        }else{
            isRefrash=false;
            requestData();
        }
    }
    /**
     * Stops both pull indicators; every response path and the no-more-data branch call it.
     */
    private void onLoad(){
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one ahead of the mDatas index, so position 1 opens mDatas.get(0).
        ImgAndTextActivity.toImgAndTextActivity(getActivity(), mDatas.get(position - 1).getmLabel(), mDatas.get(position - 1).getmUrl(), false);
    }

    /**
     * Builds a POST request with EXP_SHARE_ID = mId, START = start and SIZE = 10. CommonListParser
     * parses the reply, and the result reaches the two listeners built below.
     */
    private void requestData() {
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.EXP_SHARE);
        url.setmGetParamPrefix(URLString.EXP_SHARE_ID).setmGetParamValues(mId);
        url.setmGetParamPrefix(URLString.START).setmGetParamValues(start+"");
        url.setmGetParamPrefix(URLString.SIZE).setmGetParamValues("10");

        param.setmHttpURL(url);
        param.setPostRequestMethod();
        param.setmParserClassName(CommonListParser.class.getName());
        RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
    }

    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                AppLog.Logd(object.toString());
                // Dismisses the dialog on any response; pull actions never show it, so the dismiss
                // matters only for the first load.
                if(progressDialog!=null)progressDialog.dismiss();
                if(object instanceof ReqCommonBean){
                    onLoad();
                    ReqCommonBean rcb=(ReqCommonBean)object;
                    if(rcb!=null){
                        if(rcb.getmCode()==200){
                            ArrayList<CommonBean> list=rcb.getmArrayList();
                            // A null or empty page stops paging; the toast appears only if an
                            // earlier response has already arrived.
                            if(list==null||list.size()==0){
                                if(isFirst){
                                    isFirst=false;
                                    reqFinish=true;
                                    mListView.setPullLoadEnable(false);
                                }else{
                                    SmartToast.makeText(getActivity(), R.string.xlistview_no_more_data, Toast.LENGTH_SHORT).show();
                                    reqFinish=true;
                                    mListView.setPullLoadEnable(false);
                                }
                            }else{
                                isFirst=false;
                                // Exactly 10 rows keeps load-more on. With pages of 10 and then 7,
                                // start ends at 17 and loading stops.
                                if(list.size()!=10){
                                    reqFinish=true;
                                    mListView.setPullLoadEnable(false);
                                }else{
                                    reqFinish=false;
                                    mListView.setPullLoadEnable(true);
                                }
                                // On refresh the old rows are dropped first, so the list shows
                                // only the new first page.
                                if(isRefrash){
                                    mDatas.clear();
                                    mDatas.addAll(list);
                                    isRefrash=false;
                                }else{
                                    mDatas.addAll(list);
                                    isRefrash=false;
                                }
                                // start follows the list size, so after a refresh that returns 10
                                // rows the next request starts at offset 10.
                                start=mDatas.size();
                                if(mAdapter!=null)  mAdapter.notifyDataSetChanged();
                            }
                        }else{
                            // On a code other than 200, the server message is shown and start,
                            // reqFinish and the rows stay as they were.
                            SmartToast.makeText(getActivity(),rcb.getmMessage(),Toast.LENGTH_SHORT).show();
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
                AppLog.Loge(" data failed to load" + error.getMessage());
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                onLoad();
                // Errors stop the pull indicators, dismiss the dialog and toast; start is unchanged,
                // so the next pull asks for the same page again.
                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
