/*
 * Shows one list of products in a host activity: either the products of a category or, when the
 * launching intent sets the collect flag, the signed-in user's saved items. onCreate reads the
 * category id, title and collect flag from the host activity's intent. onViewCreated then builds
 * the header and list and sends one request, whose parsed result replaces the list contents.
 * Tapping a row opens ImgAndTextActivity and records the row and its collected code in static
 * fields of ProductSubActivity. onResume reads those fields back to update that row, or to drop it
 * from the collection list.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.bean.req.ReqCommonBean;
import com.telrerex.telrerex.model.home.activities.ImgAndTextActivity;
import com.telrerex.telrerex.model.home.activities.ProductSubActivity;
import com.telrerex.telrerex.model.home.parsers.CommonListParser;
import com.telrerex.telrerex.model.mine.activities.TelrerexLoginActivity;
import com.telrerex.telrerex.net.HttpURL;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.net.RequestParam;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.AppLog;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.util.SmartToast;
import com.telrerex.telrerex.util.Utility;
import com.telrerex.telrerex.widget.CommonAdapter;
import com.telrerex.telrerex.widget.ViewHolder;

import java.util.ArrayList;

public class ProductSubFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Header views are bound in initHeader; only the back arrow gets a click listener, which
	 * routes to onClick.
	 */
	private ImageView mIvBack;
	private TextView mTvTitle;
	private RelativeLayout mRlHeader;
	/**
	 * Built in initViews over mDatas, so the success listener and onResume change the list by
	 * changing mDatas and then notifying this adapter.
	 */
	private CommonAdapter<CommonBean> mAdapter;

	private ArrayList<CommonBean> mDatas = new ArrayList<CommonBean>();
	private ProgressDialog progressDialog;
	private ListView mListView;
	private String mCategoryId;
	private String mLabel;
	/**
	 * Chooses both the request sent from onViewCreated and which branch onResume takes.
	 */
	private boolean isCollect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment has no arguments of its own, so it depends on the host activity's intent
		// carrying these extras.
		mCategoryId = getActivity().getIntent().getStringExtra(IntentBundleKey.ID);
		mLabel = getActivity().getIntent().getStringExtra(IntentBundleKey.LABEL);
		isCollect = getActivity().getIntent().getBooleanExtra(IntentBundleKey.COLLECT, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product_sub, container, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_iv_left:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // Positions index mDatas directly because this plain ListView has no header row.
		 ImgAndTextActivity.toImgAndTextActivity(getActivity(), mDatas.get(position).getmLabel(), mDatas.get(position).getmUrl(),
		 mDatas.get(position).getmCollectedCode(), mDatas.get(position).getmId());
		 // These statics are the hand-off to onResume: the other screen can change COLLECT, and
		 // onResume applies it to this row when the user comes back.
		 ProductSubActivity.POSITION = position;
		 ProductSubActivity.COLLECT = mDatas.get(position).getmCollectedCode();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!isCollect) {
			// The range check also covers the first resume, when the request is still pending and
			// mDatas is empty, so a stale POSITION from earlier is skipped. POSITION is reset to
			// -1 so a later resume does not apply the same change again.
			if (ProductSubActivity.POSITION >= 0 && mDatas != null && mDatas.size() > ProductSubActivity.POSITION) {
				mDatas.get(ProductSubActivity.POSITION).setmCollectedCode(ProductSubActivity.COLLECT);
				ProductSubActivity.POSITION = -1;
			}
		} else {
			if (ProductSubActivity.POSITION >= 0 && mDatas != null && mDatas.size() > ProductSubActivity.POSITION) {
				// In collection mode a row is removed only if its code came back as 0. For
				// example, tap row 2, clear its mark on the next screen, return: row 2 is removed
				// and the adapter refreshed. Any other code leaves POSITION set.
				if (ProductSubActivity.COLLECT == 0) {
					mDatas.remove(ProductSubActivity.POSITION);
					ProductSubActivity.POSITION = -1;
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initHeader(view);
		initViews(view);
		if (isCollect) {
			requestCOllectData();
		} else {
			requestData();
		}
	}

	/**
	 * Fills the shared header layout with a white background and the label taken from the intent.
	 */
	private void initHeader(View view) {
		mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
		mTvTitle = (TextView) view.findViewById(R.id.header_title);
		mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
		mRlHeader.setBackgroundResource(R.color.background_white);

		mIvBack.setOnClickListener(this);
		
		mTvTitle.setText(mLabel);
	}

	private void initViews(View view) {
		progressDialog = Utility.getLoadingBar(getActivity());
		mListView = (ListView) view.findViewById(R.id.product_sub_list);
		// Each row hides the small icon view and shows the larger image view, filled from the
		// item's icon value.
		mAdapter = new CommonAdapter<CommonBean>(getActivity(), mDatas,
				R.layout.item_product_center) {
			@Override
			public void convert(ViewHolder holder, CommonBean item,
					int position) {
				holder.setText(R.id.product_center_item_label, item.getmLabel());
				holder.getView(R.id.product_center_item_icon).setVisibility(
						View.GONE);
				holder.getView(R.id.product_center_item_img).setVisibility(
						View.VISIBLE);
				holder.setImageResource(item.getmIcon(),
						R.id.product_center_item_img);
			}
		};

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setFooterDividersEnabled(true);

	}

	private void requestData() {
		// A missing id, or the literal text "null", stops here with a toast, and no progress
		// dialog or request is made.
		if (TextUtils.isEmpty(mCategoryId) || mCategoryId.equals("null")) {
			SmartToast.makeText(getActivity(), "获取信息出错", Toast.LENGTH_SHORT).show();
			return;
		}
		// The user may be null when nobody is signed in; the request is still sent, just without
		// id and token.
		UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
		if (progressDialog != null) {
			progressDialog.show();
		}
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		url.setmBaseUrl(URLString.BASE_URL + URLString.PRODUCT_SUB);
		url.setmGetParamPrefix(URLString.PRODUCT_SUB_CATE_ID).setmGetParamValues(mCategoryId);
		param.setmHttpURL(url);
		param.setPostRequestMethod();
		if (ui != null) {// 已经登录
			param.setmIsLogin(true);
			param.setmId(ui.getmId());
			param.setmToken(ui.getmToken());
		}
		param.setmParserClassName(CommonListParser.class.getName());
		RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(),
				createMyReqErrorListener(), param);
	}

	private void requestCOllectData() {
		UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
		// With no stored user the login screen is opened instead, and the list stays empty.
		if (ui == null) {
			TelrerexLoginActivity.toTelrerexLoginActivity(getActivity());
			return;
		}
		if (progressDialog != null) {
			progressDialog.show();
		}
		RequestParam param = new RequestParam();
		HttpURL url = new HttpURL();
		url.setmBaseUrl(URLString.BASE_URL + URLString.COLLECT_LIST);
		// Asks for one page starting at 0 with size 1000, so the whole collection arrives in a
		// single response.
		url.setmGetParamPrefix(URLString.START).setmGetParamValues("0");
		url.setmGetParamPrefix(URLString.SIZE).setmGetParamValues("1000");
		param.setmHttpURL(url);
		param.setPostRequestMethod();
		param.setmIsLogin(true);
		param.setmToken(ui.getmToken());
		param.setmId(ui.getmId());
		param.setmParserClassName(CommonListParser.class.getName());
		RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
	}

	private Response.Listener<Object> createMyReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object object) {
				// The dialog is dismissed before the type check, so it closes even when the result
				// is not a ReqCommonBean, which is then ignored.
				AppLog.Logd(object.toString());
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (object instanceof ReqCommonBean) {
					ReqCommonBean rcb = (ReqCommonBean) object;
					if (rcb != null) {
						if (rcb.getmCode() == 200) {
							ArrayList<CommonBean> list = rcb.getmArrayList();
							// A code-200 reply with a null or empty list leaves the current rows
							// untouched instead of clearing them.
							if (list != null && list.size() > 0) {
								mDatas.clear();
								mDatas.addAll(list);
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							}
							
						} else {
							// Any code other than 200 shows the server's message and keeps the
							// existing rows.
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
				// Network or parse failures close the dialog and show a generic network-error
				// toast.
				AppLog.Loge(" data failed to load" + error.getMessage());
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT)
						.show();
			}
		};
	}

}
