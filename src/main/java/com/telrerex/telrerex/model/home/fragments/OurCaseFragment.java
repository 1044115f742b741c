/*
 * Shows a pull-to-refresh, pull-to-load-more list of cases fetched from the server ten at a time,
 * and opens the tapped case's URL in ImgAndTextActivity. onViewCreated builds the list and
 * adapter, shows a loading dialog and requests the first page. The XListView calls onRefresh and
 * onLoadMore, which adjust the paging state and request again. Both network callbacks stop the
 * list's refresh and load-more indicators through onLoad. The success listener decides from the
 * page size whether more pages exist, appends to or replaces mDatas, and moves start to the new
 * item count.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * 
 * @ClassName: OurCaseFragment 
 */
public class OurCaseFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private CommonAdapter<CommonBean> mAdapter;

    /**
     * Backing list shared with mAdapter. The adapter is told to redraw only after the success
     * listener changes this list.
     */
    private ArrayList<CommonBean> mDatas = new ArrayList<>();

    private XListView mListView;

    /**
     * Offset sent as the start parameter. After each successful page it equals mDatas.size(), so
     * the next page begins right after the last item shown.
     */
    private int start = 0;

    private int requestTimes = 0;

    /**
     * Set once a page comes back empty or with fewer than ten items. After that, onLoadMore only
     * shows the no-more-data toast and sends no request.
     */
    private boolean reqFinish = false;

    /**
     * True while a pull-to-refresh request is pending. It tells the success listener to replace
     * mDatas instead of appending to it.
     */
    private boolean isRefrash = false;

    /**
     * True until the first 200 response. An empty first result disables loading more without
     * showing a toast.
     */
    private boolean isFirst = true;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_our_case, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // The dialog is shown only for the first load. Later requests rely on the list's own
        // refresh and load-more indicators.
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
        mListView = (XListView) view.findViewById(R.id.case_xlist);

        // Each row binds the label, the time and the large icon, and sets the large icon VISIBLE
        // on every bind.
        mAdapter = new CommonAdapter<CommonBean>(getActivity(), mDatas, R.layout.item_label_time) {
            @Override
            public void convert(ViewHolder holder, CommonBean item, int position) {
                holder.setText(R.id.label_time_label, item.getmLabel());
                holder.setText(R.id.label_time_time, item.getmTime());
                holder.setImageResource(item.getmIcon(), R.id.label_time_item_icon_big);
                holder.getView(R.id.label_time_item_icon_big).setVisibility(View.VISIBLE);
            }
        };
        mListView.setXListViewListener(this);

        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(true);

        // 开启上拉加载更多
        mListView.setPullLoadEnable(true);
        // 开启下拉刷新
        mListView.setPullRefreshEnable(true);
        // 设置适配器
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
    }

    /**
     * 加载一页数据
     */
    private void requestData() {

        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();
        url.setmBaseUrl(URLString.BASE_URL + URLString.OUR_CASE);
        url.setmGetParamPrefix(URLString.START).setmGetParamValues(start + "");
        // The page size 10 must match the list.size() != 10 check in the success listener, or a
        // full page would be taken as the last one.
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

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Anything other than a ReqCommonBean is ignored, and in that case the list
                // indicators are not stopped.
                if (object instanceof ReqCommonBean) {
                    onLoad();

                    ReqCommonBean rcb = (ReqCommonBean) object;
                    if (rcb != null) {
                        if (rcb.getmCode() == 200) {
                            ArrayList<CommonBean> list = rcb.getmArrayList();
                            // An empty page ends paging either way. Only a non-first request shows
                            // the no-more-data toast, so an empty list on the first load stays
                            // silent.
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
                                // 不满一页说明已无更多数据
                                if (list.size() != 10) {

                                    reqFinish = true;
                                    mListView.setPullLoadEnable(false);

                                } else {
                                    reqFinish = false;
                                    mListView.setPullLoadEnable(true);
                                }

                                // A refresh replaces the old items so they are not shown twice,
                                // while a load-more appends to them.
                                if (isRefrash) {
                                    mDatas.clear();
                                    mDatas.addAll(list);
                                    isRefrash = false;
                                } else {
                                    mDatas.addAll(list);
                                    isRefrash = false;
                                }

                                // start follows the item count. A first page of 10 sets it to 10,
                                // and a next page of 4 sets it to 14 and disables load-more. After
                                // a refresh it restarts from the size of the new first page.
                                start = mDatas.size();
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }

                            }

                        } else {
                            // A non-200 code shows the server's message and leaves mDatas, start
                            // and the flags as they were.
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
                // On failure start is unchanged, so the next load-more asks for the same offset
                // again.
                AppLog.Loge(" data failed to load" + error.getMessage());

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                onLoad();

                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Resets paging to the first page and re-enables loading more; the result then replaces the
     * whole list.
     */
    @Override
    public void onRefresh() {
        requestTimes = 0;
        start = 0;
        isRefrash = true;
        reqFinish = false;
        requestData();
    }

    @Override
    public void onLoadMore() {
        // Once reqFinish is set, no request is made. onLoad still stops the load-more indicator
        // that the list started.
        if (reqFinish) {
            SmartToast.makeText(getActivity(), R.string.xlistview_no_more_data, Toast.LENGTH_SHORT).show();
            onLoad();
        } else {
            isRefrash = false;
            requestData();
        }

    }

    /**
     * Stops both indicators because the same callbacks serve refresh and load-more.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 列表带有下拉刷新头部,位置需减一
        ImgAndTextActivity.toImgAndTextActivity(getActivity(), mDatas.get(position - 1).getmLabel(), mDatas.get(position - 1).getmUrl(), false);
    }
}
