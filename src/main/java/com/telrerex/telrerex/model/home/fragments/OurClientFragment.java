/*
 * Shows a grid of client entries, each with an icon and a label, loaded by one request when the
 * view is created. onViewCreated builds the grid and adapter, shows a loading dialog and calls
 * requestData, which asks for up to 100 items from offset start. The success listener replaces
 * mDatas with a non-empty result and refreshes the adapter. The error listener dismisses the
 * dialog and shows a network-error toast. There is no paging or refresh: start stays 0, so the
 * request always asks for the first 100 items.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.CommonBean;
import com.telrerex.telrerex.bean.req.ReqCommonBean;
import com.telrerex.telrerex.model.home.parsers.OurClientParser;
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

/**
 * 
 * @ClassName: OurClientFragment 
 */
public class OurClientFragment extends Fragment {

    private CommonAdapter<CommonBean> mAdapter;

    /**
     * Backing list for mAdapter. Each successful non-empty response replaces its whole contents.
     */
    private ArrayList<CommonBean> mDatas = new ArrayList<>();

    private GridView mGridView;

    private int start = 0;

    private int requestTimes = 0;

    private boolean reqFinish = false;

    private boolean isRefrash = false;

    private boolean isFirst = true;

    private ProgressDialog progressDialog;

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

        return inflater.inflate(R.layout.fragment_our_client, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        if (progressDialog != null) {
            progressDialog.show();
        }
        requestData();
    }

    /**
     * 初始化View
     * 
     * @param view
     */
    private void initViews(View view) {

        progressDialog = Utility.getLoadingBar(getActivity());
        mGridView = (GridView) view.findViewById(R.id.our_client_grid);

        // Each cell binds the icon and label of one CommonBean, and logs the label on every bind.
        mAdapter = new CommonAdapter<CommonBean>(getActivity(), mDatas, R.layout.item_our_client) {
            @Override
            public void convert(ViewHolder holder, CommonBean item, int position) {
                holder.setImageResource(item.getmIcon(), R.id.our_client_item_icon);
                holder.setText(R.id.our_client_item_label, item.getmLabel());
                Log.d("Fly", item.getmLabel());
            }
        };

        mGridView.setAdapter(mAdapter);
    }

    /**
     * 首次加载数据
     */
    private void requestData() {

        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.OUR_CLIENT);
        url.setmGetParamPrefix(URLString.START).setmGetParamValues(start + "");
        // 100 is the only page requested; nothing requests items beyond it.
        url.setmGetParamPrefix(URLString.SIZE).setmGetParamValues("100");

        param.setmHttpURL(url);
        param.setPostRequestMethod();
        param.setmParserClassName(OurClientParser.class.getName());
        RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);

    }

    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {

                AppLog.Logd(object.toString());

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Results that are not a ReqCommonBean are ignored after the dialog is dismissed.
                if (object instanceof ReqCommonBean) {

                    ReqCommonBean rcb = (ReqCommonBean) object;
                    if (rcb != null) {
                        if (rcb.getmCode() == 200) {
                            ArrayList<CommonBean> list = rcb.getmArrayList();
                            // A null or empty list keeps the current items instead of clearing the
                            // grid.
                            if (list != null && list.size() > 0) {
                                mDatas.clear();

                                mDatas.addAll(list);
                            }

                            // The adapter is notified on every 200 response, even when mDatas did
                            // not change.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // A non-200 code shows the server's message and leaves the grid
                            // unchanged.
                            SmartToast.makeText(getActivity(), rcb.getmMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
    }

    /**
     * A failure leaves the grid as it was; no request is retried.
     */
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.Loge(" data failed to load" + error.getMessage());

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }

}
