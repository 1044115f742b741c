/*
 * Shows a paged list that can be pulled down to refresh and pulled up to load more, fetched ten
 * rows at a time from the NEWS_CENTER endpoint with type "1". onViewCreated builds the list and
 * adapter, shows a loading dialog and sends the first request. onRefresh and onLoadMore both end
 * in requestData, which reads the shared start offset. The success listener merges each page into
 * mDatas, moves start to the list size and decides whether more pages exist; the error listener
 * only resets the UI. Tapping a row opens ImgAndTextActivity with that row's label and URL.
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
import com.telrerex.telrerex.widget.XListView;

import java.util.ArrayList;

public class CompanyFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView mListView;
    private CommonAdapter<CommonBean> mAdapter;
    /**
     * Backing list shared by reference with mAdapter, so changes made here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<CommonBean> mDatas = new ArrayList<CommonBean>();
    /**
     * Offset sent as the START parameter; after each non-empty page it equals the number of rows
     * held.
     */
    private int start = 0;
    private ProgressDialog progressDialog;
    private int requestTimes = 0;
    /**
     * True once a page came back short or empty; onLoadMore then stops sending requests.
     */
    private boolean reqFinish = false;
    /**
     * Set by onRefresh so the next non-empty page replaces mDatas instead of being appended.
     */
    private boolean isRefrash = false;
    /**
     * Cleared by the first response with code 200, empty or not; while it is still set, an empty
     * result shows no "no more data" toast.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from the list position to get the mDatas index, so position 3 opens
        // mDatas.get(2).
        ImgAndTextActivity.toImgAndTextActivity(getActivity(), mDatas.get(position - 1).getmLabel(), mDatas.get(position - 1).getmUrl(), false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before requestData, because the response listeners use mListView and
        // progressDialog.
        initViews(view);
        if (progressDialog != null) {
            progressDialog.show();
        }
        requestData();
    }


    private void initViews(View view) {
        progressDialog = Utility.getLoadingBar(getActivity());
        mListView = (XListView) view.findViewById(R.id.company_xlist);
        // Each row shows the label, the time and the icon resource, and forces the large icon to
        // be visible.
        mAdapter = new CommonAdapter<CommonBean>(getActivity(), mDatas, R.layout.item_label_time) {
            @Override
            public void convert(ViewHolder holder, CommonBean item, int position) {
                holder.setText(R.id.label_time_label, item.getmLabel());
                holder.setText(R.id.label_time_time, item.getmTime());
                holder.getView(R.id.label_time_item_icon_big).setVisibility(View.VISIBLE);
                holder.setImageResource(item.getmIcon(), R.id.label_time_item_icon_big);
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


    private void requestData() {
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.NEWS_CENTER);
        url.setmGetParamPrefix(URLString.NEWS_CENTER_TYPE).setmGetParamValues("1");
        // Sends the current value of start, so a request made after a 10-row page asks for offset
        // 10.
        url.setmGetParamPrefix(URLString.START).setmGetParamValues(start + "");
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
                // The dialog is dismissed on every response, even one that is not a ReqCommonBean;
                // pull refreshes never show it.
                if (progressDialog != null) progressDialog.dismiss();
                Log.i("Fly", "object.toString()::" + object.toString());
                if (object instanceof ReqCommonBean) {
                    onLoad();
                    ReqCommonBean rcb = (ReqCommonBean) object;
                    if (rcb != null) {
                        if (rcb.getmCode() == 200) {
                            ArrayList<CommonBean> list = rcb.getmArrayList();
                            // An empty or null page ends paging; only pages after the first one
                            // tell the user there is no more data.
                            if (list == null || list.size() == 0) {
                                if (isFirst) {
                                    isFirst = false;
                                    reqFinish = true;
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    SmartToast.makeText(getActivity(), R.string.xlistview_no_more_data, Toast.LENGTH_SHORT).show();
                                    reqFinish = true;
                                    mListView.setPullLoadEnable(false);
                                }
                            } else {
                                isFirst = false;
                                // A full page of 10 rows means more may follow. For example, pages
                                // of 10 and then 4 leave start at 14 with load-more turned off.
                                if (list.size() != 10) {
                                    reqFinish = true;
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    reqFinish = false;
                                    mListView.setPullLoadEnable(true);
                                }
                                // On refresh the old rows are dropped, so the list holds only the
                                // new first page.
                                if (isRefrash) {
                                    mDatas.clear();
                                    mDatas.addAll(list);
                                    isRefrash = false;
                                } else {
                                    mDatas.addAll(list);
                                    isRefrash = false;
                                }
                                // start is reset from the list size, so after a refresh that
                                // returns 10 rows the next load asks for offset 10.
                                start = mDatas.size();
                                if (mAdapter != null)   mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A code other than 200 shows the server message and leaves start,
                            // reqFinish and the list as they were.
                            SmartToast.makeText(getActivity(), rcb.getmMessage(), Toast.LENGTH_SHORT).show();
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
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                onLoad();
                // Errors dismiss the dialog and stop the pull indicators but do not change start,
                // so the next pull retries the same offset.
                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onRefresh() {
        // Going back to offset 0 with reqFinish cleared lets a list that ran out of pages load
        // more again.
        requestTimes = 0;
        start = 0;
        isRefrash = true;
        reqFinish = false;
        requestData();
    }

    @Override
    public void onLoadMore() {
        // When paging has ended, no request is sent; the footer indicator still has to be stopped
        // here.
        if (reqFinish) {
            SmartToast.makeText(getActivity(), R.string.xlistview_no_more_data, Toast.LENGTH_SHORT).show();
            onLoad();
        } else {
            isRefrash = false;
            requestData();
        }
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever of them is running.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
}
