/*
 * Shows a paged news list of type 3 in an XListView that supports pull-to-refresh and
 * pull-to-load-more. Every fetch goes through requestData, which asks for 10 items starting at the
 * offset in start. One shared success listener either replaces the rows after a refresh or appends
 * them after a load-more, then sets start to the new row count. Short or empty pages set
 * reqFinish, which turns off load-more until the next refresh. Tapping a row opens
 * ImgAndTextActivity with that item's label and URL.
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

public class StaffFragment extends Fragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private XListView mListView;
	private CommonAdapter<CommonBean> mAdapter;

	private ArrayList<CommonBean> mDatas = new ArrayList<CommonBean>();
	private ProgressDialog progressDialog;

	/**
	 * Offset of the next page; it always equals mDatas.size() after a successful non-empty page
	 * and is reset to 0 by onRefresh.
	 */
	private int start = 0;
	private int requestTimes = 0;
	/**
	 * Set once a page returns fewer than 10 items or none. onLoadMore then answers locally without
	 * a request.
	 */
	private boolean reqFinish = false;
	/**
	 * Tells the success listener to clear the old rows before adding the new page; set only by
	 * onRefresh.
	 */
	private boolean isRefrash = false;
	/**
	 * Separates an empty first load, which disables load-more silently, from an empty later page,
	 * which also shows a no-more-data toast.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_staff, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list header occupies position 0
		ImgAndTextActivity.toImgAndTextActivity(getActivity(), mDatas.get(position - 1).getmLabel(), 
				mDatas.get(position - 1).getmUrl(), false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The progress dialog is shown only for this first load; refresh and load-more rely on the
		// list's own indicators.
		initViews(view);
		if (progressDialog != null) {
			progressDialog.show();
		}
		requestData();
	}

	private void initViews(View view) {
		progressDialog = Utility.getLoadingBar(getActivity());
		mListView = (XListView) view.findViewById(R.id.staff_xlist);
		mAdapter = new CommonAdapter<CommonBean>(getActivity(), mDatas,
				R.layout.item_label_time) {
			@Override
			public void convert(ViewHolder holder, CommonBean item, int position) {
				holder.setText(R.id.label_time_label, item.getmLabel());
				holder.setText(R.id.label_time_time, item.getmTime());
				holder.getView(R.id.label_time_item_icon_big).setVisibility(View.VISIBLE);
				holder.setImageResource(item.getmIcon(),
						R.id.label_time_item_icon_big);
			}
		};

		// This fragment receives onRefresh and onLoadMore from the list view's pull gestures.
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
		url.setmGetParamPrefix(URLString.NEWS_CENTER_TYPE).setmGetParamValues("3");
		// For example, after two full pages start is 20, so the server is asked for items 20 to
		// 29.
		url.setmGetParamPrefix(URLString.START).setmGetParamValues(start + "");
		url.setmGetParamPrefix(URLString.SIZE).setmGetParamValues("10");
		param.setmHttpURL(url);
		param.setPostRequestMethod();
		param.setmParserClassName(CommonListParser.class.getName());
		RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(),
				createMyReqErrorListener(), param);
	}

	private Response.Listener<Object> createMyReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object object) {
				AppLog.Logd(object.toString());
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (object instanceof ReqCommonBean) {
					// Stops the refresh and load-more indicators for any parsed response,
					// including a server error code; the error listener calls it too.
					onLoad();
					ReqCommonBean rcb = (ReqCommonBean) object;
					if (rcb != null) {
						if (rcb.getmCode() == 200) {
							ArrayList<CommonBean> list = rcb.getmArrayList();

							// Trace: a full page of 10 keeps load-more on and moves start from 0
							// to 10; a next page of 4 turns it off and moves start to 14.
							if (list != null && list.size() != 0) {
								isFirst = false;
								// a short page means there is nothing more to load
								if (list.size() != 10) {
									reqFinish = true;
									mListView.setPullLoadEnable(false);
								} else {
									reqFinish = false;
									mListView.setPullLoadEnable(true);
								}
								if (isRefrash) {
									mDatas.clear();
									mDatas.addAll(list);
									isRefrash = false;
								} else {
									mDatas.addAll(list);
									isRefrash = false;
								}
								start = mDatas.size();
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							} else {
								if(isFirst){
									isFirst = false;
									reqFinish = true;
									mListView.setPullLoadEnable(false);
								}else{
									SmartToast.makeText(getActivity(), R.string.xlistview_no_more_data,
											Toast.LENGTH_SHORT).show();
									reqFinish = true;
									mListView.setPullLoadEnable(false);
								}
							}
						} else {
							// On a server error code the rows, start and isRefrash stay as they
							// were, so the next gesture repeats the same request.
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
				// The indicators are stopped here too, so a failed refresh or load-more does not
				// leave a spinner running.
				onLoad();
				SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT)
						.show();
			}
		};
	}

	@Override
	public void onRefresh() {
		// Sets up a fresh first page: start 0 and isRefrash true. The old rows stay visible until
		// the reply replaces them.
		requestTimes = 0;
		start = 0;
		isRefrash = true;
		reqFinish = false;
		requestData();
	}

	@Override
	public void onLoadMore() {
		// When the list is known to be finished, the pull is answered at once, and the indicator
		// it started is stopped.
		if (reqFinish) {
			SmartToast.makeText(getActivity(), R.string.xlistview_no_more_data, Toast.LENGTH_SHORT).show();
			onLoad();
		} else {
			isRefrash = false;
			requestData();
		}
	}

	/**
	 * Called after every reply, failure or local no-more answer; stopping both indicators is
	 * needed because either gesture may have started the request.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
