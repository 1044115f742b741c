/*
 * Shows an about-us list. Once the view exists, it sets up the header and the list, then posts a
 * request to BASE_URL + ABOUT_US, whose reply CommonListParser is named to parse into a
 * ReqCommonBean. On success the returned items replace mDatas in reverse order and the adapter is
 * refreshed. Tapping a row opens ImgAndTextActivity with that row's label and URL. The progress
 * dialog shown for the request is dismissed by both the success and the error listener.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;
import com.telrerex.telrerex.widget.CommonAdapter;
import com.telrerex.telrerex.widget.ViewHolder;

import java.util.ArrayList;

public class AboutUsFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

    private ListView mListView;
    private CommonAdapter<CommonBean> mAdapter;
    /**
     * Shared with mAdapter, which reads it directly; it is only changed in place, so the adapter
     * keeps seeing the same list.
     */
    private ArrayList<CommonBean> mDatas = new ArrayList<CommonBean>();
    private ProgressDialog progressDialog;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRlHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_iv_left:
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDatas directly, which matches because no header views are added to
        // this list.
        ImgAndTextActivity.toImgAndTextActivity(getActivity(), 
                mDatas.get(position).getmLabel(), mDatas.get(position).getmUrl(), false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHeader(view);
        initViews(view);
        // Runs last because it shows progressDialog, which initViews creates.
        requestData();
    }

    private void initHeader(View view){
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);

        mIvBack.setOnClickListener(this);
        mTvTitle.setText("关于我们");
    }

    private void initViews(View view){
        progressDialog = Utility.getLoadingBar(getActivity());

        mListView = (ListView) view.findViewById(R.id.about_us_list);
        mAdapter = new CommonAdapter<CommonBean>(getActivity(),mDatas,R.layout.item_product_center) {
            @Override
            public void convert(ViewHolder holder, CommonBean item, int position) {
                holder.setText(R.id.product_center_item_label,item.getmLabel());
                // Each row shows the bean's image resource in place of the default icon view.
                holder.getView(R.id.product_center_item_icon).setVisibility(View.GONE);
                holder.getView(R.id.product_center_item_img).setVisibility(View.VISIBLE);
                holder.setImageResource(item.getmIcon(),R.id.product_center_item_img);
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mListView.setFooterDividersEnabled(true);
    }

    private void requestData(){
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.ABOUT_US);
        param.setmHttpURL(url);
        param.setPostRequestMethod();
        // Only the parser's class name is passed; the object it yields arrives as the argument of
        // onResponse.
        param.setmParserClassName(CommonListParser.class.getName());

        RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
    }

    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                Log.d("Fly", object.toString());
                // Dismissed before any check, so the dialog closes whatever the reply holds.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A reply of any other type is ignored once the dialog has closed.
                if (object instanceof ReqCommonBean) {
                    ReqCommonBean rcb = (ReqCommonBean) object;
                    // Only code 200 counts as success; any other code shows the server's message
                    // as a toast and leaves the rows as they were.
                    if (rcb.getmCode() == 200) {
                        ArrayList<CommonBean> list = rcb.getmArrayList();
                        // A null or empty list leaves the previous rows untouched instead of
                        // clearing them.
                        if (list != null && list.size() > 0) {
                            mDatas.clear();
                            // Copies back to front, so a reply of [A, B, C] is listed as C, B, A.
                            for(int i = list.size()-1;i >= 0;i--){
                                mDatas.add(list.get(i));
                            }
                            if(mAdapter != null){
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        SmartToast.makeText(getActivity(), rcb.getmMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure logs the message, closes the dialog and shows a
                // generic network error, while mDatas keeps whatever it held.
                AppLog.Loge(" data failed to load" + error.getMessage());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
