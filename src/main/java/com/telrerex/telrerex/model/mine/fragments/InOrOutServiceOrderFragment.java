/*
 * Shows a paged list of orders of one type: out-of-warranty, in-warranty or product line. The type
 * comes from the hosting activity's intent. onViewCreated builds the header and list, then calls
 * requestData, which posts the type, a page counter and a page size of 10. The success listener
 * either replaces or appends to mDatas and updates the paging flags. Row buttons open a chat with
 * a random contact or launch AfterServiceActivity; onActivityResult then marks the returned order
 * as done. The fields start, isRefrash, reqFinish and isFirst are shared between the refresh,
 * load-more and reply paths.
 */
package com.telrerex.telrerex.model.mine.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.telrerex.telrerex.bean.Order;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.bean.req.ReqOrder;
import com.telrerex.telrerex.model.conversation.activities.ChatActivity;
import com.telrerex.telrerex.model.home.activities.AfterServiceActivity;
import com.telrerex.telrerex.model.home.fragments.AfterServiceFragment;
import com.telrerex.telrerex.model.mine.activities.InOrOutServiceOrderActivity;
import com.telrerex.telrerex.model.mine.activities.OrderInfoActivity;
import com.telrerex.telrerex.model.mine.parser.OrderParser;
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
import com.telrerex.telrerex.widget.XListView;

import java.util.ArrayList;
import java.util.Random;

/**
 * 质保期内、质保期外服务订单
 * 产品线订单
 */
public class InOrOutServiceOrderFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	// 数据类型，质保期内还是外
	private int mType;
	/**
	 * The type value is sent as the type query parameter and picks the title and button labels;
	 * OUT_SERVICE is also the default when the intent carries no type.
	 */
	public static final int OUT_SERVICE = 1;
	public static final int IN_SERVICE = 2;
	public static final int LINE_SERVICE = 3;

	private ImageView mIvBack;
	private TextView mTvTitle;

	private RelativeLayout mRlHeader;

	private XListView mListView;
	private CommonAdapter<Order> mAdapter;
	private ArrayList<Order> mDatas = new ArrayList<Order>();

	private ProgressDialog progressDialog;
	/**
	 * Counts successful non-empty replies and is sent as the start parameter, so it steps 0, 1, 2
	 * rather than 0, 10, 20; onRefresh resets it to 0.
	 */
	private int start = 0;
	private int requestTimes = 0;
	/**
	 * Set when the last reply was empty or held fewer than 10 orders; while set, onLoadMore only
	 * shows a toast and stops the spinners.
	 */
	private boolean reqFinish = false;
	/**
	 * Tells the success listener to clear mDatas before adding, so a pull-to-refresh replaces the
	 * list instead of appending to it.
	 */
	private boolean isRefrash = false;
	/**
	 * Lets the very first empty reply disable paging without the no-more-data toast; later empty
	 * replies do show it.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here, before onViewCreated, because initHeader and the adapter's convert both
		// branch on mType.
		mType = getActivity().getIntent().getIntExtra(IntentBundleKey.TYPE, OUT_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_in_or_out_service_order, container, false);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is reduced by one to map list rows onto mDatas indices, so row 0 is not
		// treated as an order.
		OrderInfoActivity.toOrderInfoActivity(getActivity(), mDatas.get(position-1).getmOrderId());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHeader(view);
		initViews(view);
		// progressDialog was created in initViews just above; either response listener dismisses
		// it.
		if (progressDialog != null) {
			progressDialog.show();
		}
		requestData();
	}

	/**
	 * 初始化标题栏
	 */
	private void initHeader(View view) {
		mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
		mTvTitle = (TextView) view.findViewById(R.id.header_title);
		mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
		mRlHeader.setBackgroundResource(R.color.background_white);

		mIvBack.setOnClickListener(this);

		// Any type other than IN_SERVICE or OUT_SERVICE, including LINE_SERVICE, gets the
		// product-line title.
		if (mType == IN_SERVICE) {
			mTvTitle.setText("质保期内服务订单");
		} else if (mType == OUT_SERVICE) {
			mTvTitle.setText("备件、质保期外服务订单");
		} else {
			mTvTitle.setText("产品线订单");
		}
	}

	private void initViews(View view) {
		progressDialog = Utility.getLoadingBar(getActivity());
		mListView = (XListView) view.findViewById(R.id.in_out_order_xlist);
		
		mAdapter = new CommonAdapter<Order>(getActivity(), mDatas, R.layout.item_order) {
			@Override
			public void convert(ViewHolder holder, Order item, int position) {
				holder.setText(R.id.order_item_sn , "订单编号:" + item.getmOrderSn());
				holder.setText(R.id.order_item_time, "下单时间:" + item.getmTime());
				TextView button1 = (TextView) holder.getView(R.id.order_item_button_1);
				TextView button2 = (TextView) holder.getView(R.id.order_item_button_2);
				
				UserInfo ui = SharePreferenceUtils.getInstance(InOrOutServiceOrderFragment.this.getActivity()).getUser();
				// Role "00" hides the second button; INVISIBLE rather than GONE keeps its space in
				// the row layout.
				if (ui != null && ui.getmRole().equals("00")) {
					button2.setVisibility(View.INVISIBLE);
				} else {
					button2.setVisibility(View.VISIBLE);
				}
				// Status 0 gives an actionable label and any other status gives "已完成". The label
				// text itself is what operation later matches, so these strings must stay in step
				// with it.
				if (mType == IN_SERVICE) {
					if (item.getmStatus() == 0) {
						button2.setText("完成售后");
					} else {
						button2.setText("已完成");
					}
				} else {
					if (item.getmStatus() == 0) {
						button2.setText("完成订单");
					} else {
						button2.setText("已完成");
					}
					
				}
				// Listeners are rebuilt on every bind because rows are recycled and must capture
				// the current position and label. Only button2's label is used by OrderClick.
				button1.setOnClickListener(new OrderClick(position, button1.getText().toString().trim()));
				button2.setOnClickListener(new OrderClick(position, button2.getText().toString().trim()));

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
		// Resets paging so the next request fetches start 0; isRefrash then makes the reply
		// replace mDatas.
		requestTimes = 0;
		start = 0;
		isRefrash = true;
		reqFinish = false;
		requestData();
	}

	@Override
	public void onLoadMore() {
		if (reqFinish) {
			SmartToast.makeText(getActivity(), R.string.xlistview_no_more_data, Toast.LENGTH_SHORT).show();
			onLoad();
		} else {
			isRefrash = false;
			requestData();
		}
	}
	
	/**
	 * Stops both the pull-to-refresh and the load-more indicators, whichever is running.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private void requestData() {
		UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
		if (ui == null) {
			SmartToast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			RequestParam param = new RequestParam();
			HttpURL url = new HttpURL();
			url.setmBaseUrl(URLString.BASE_URL+URLString.IN_OUT_SERVICE_ORDER_LIST);
			// The page size of 10 sent here is the same number the success listener compares
			// against to decide whether more pages exist.
			url.setmGetParamPrefix(URLString.IN_OUT_SERVICE_ORDER_LIST_TYPE).setmGetParamValues(mType+"");
			url.setmGetParamPrefix(URLString.START).setmGetParamValues(start+"");
			url.setmGetParamPrefix(URLString.SIZE).setmGetParamValues("10");
			param.setmHttpURL(url);
			// The stored user's id and token go with the request; with no stored user, only a
			// login toast is shown and no request is made.
			param.setPostRequestMethod();
			param.setmIsLogin(true);
			param.setmId(ui.getmId());
			param.setmToken(ui.getmToken());
			param.setmParserClassName(OrderParser.class.getName());
			// 向服务器请求订单列表
			RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);
		}
	}

	private Response.Listener<Object> createMyReqSuccessListener() {
		return new Response.Listener<Object>() {
			@Override
			public void onResponse(Object object) {
				AppLog.Logd(object.toString());
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The list spinners are stopped for an order reply and by the error listener;
				// other reply types leave them running.
				if (object instanceof ReqOrder) {
					onLoad();
					ReqOrder rcb = (ReqOrder) object;
					if (rcb != null) {
						if (rcb.getmCode() == 200) {
							ArrayList<Order> list = rcb.getmArrayList();
							// An empty page ends paging. start is not advanced and the list is
							// left unchanged by the early return.
							if (list.size() == 0 || list == null) {
								if (isFirst) {
									isFirst = false;
									reqFinish = true;
									mListView.setPullLoadEnable(false);
								} else {
									SmartToast.makeText(getActivity(), R.string.xlistview_no_more_data, Toast.LENGTH_SHORT).show();
									reqFinish = true;
									mListView.setPullLoadEnable(false);
								}
								return;
							}
							// A short page, for example 7 orders, means the last page and disables
							// load-more. Exactly 10 keeps it on, so a later empty reply reaches
							// the branch above and shows the toast.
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
							// Advanced only after a non-empty page has been stored, so a failed or
							// empty request retries the same start.
							start++;
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}

						} else {
							// A non-200 code shows the server's message; the spinners were already
							// stopped at the top of this branch.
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
				// Stops the spinners on failure too; start and the flags are unchanged, so the
				// next pull repeats the same request.
				onLoad();
				SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
			}
		};
	}

	private void operation(String label, int mPosition) {
		// Empty, "null" and "已完成" labels do nothing; only the two open labels launch
		// AfterServiceActivity.
		if (!TextUtils.isEmpty(label) && !label.equals("null") && !label.equals("已完成")) {
			if (label.equals("完成订单")) {
				// 产品线 订单完成
				AfterServiceActivity.toAfterServiceActivity(getActivity(), AfterServiceFragment.TYPE_COMPLETE_ORDER, mDatas.get(mPosition).getmOrderId()+"", InOrOutServiceOrderActivity.REQUEST_COMPLETE_ORDER);
			} else if (label.equals("完成售后")) {
				// REQUEST_COMPLETE_SERVICE pairs with the second branch of onActivityResult in the
				// same way as REQUEST_COMPLETE_ORDER above.
				AfterServiceActivity.toAfterServiceActivity(getActivity(), AfterServiceFragment.TYPE_COMPLETE_AFTER_SERVICE, mDatas.get(mPosition).getmOrderId()+"", InOrOutServiceOrderActivity.REQUEST_COMPLETE_SERVICE);
			}
		}
	}

	public class OrderClick implements View.OnClickListener {
		/**
		 * mPosition is an adapter position, which indexes mDatas directly, unlike the shifted row
		 * position in onItemClick.
		 */
		private int mPosition;
		private String mOpreration;

		public OrderClick(int position, String opreration) {
			this.mPosition = position;
			this.mOpreration = opreration;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_item_button_1:
				Order order = mDatas.get(mPosition);
				if (order != null) {
					String contacts = order.getmContacts();
					if (TextUtils.isEmpty(contacts) || contacts.equals("null")) {
						SmartToast.makeText(getActivity(), "暂无客服空闲", Toast.LENGTH_SHORT).show();
						return;
					}
					// Contacts are a comma-separated id list and one is picked at random; for
					// example, "a,b,c" gives nextInt(3), which yields 0 to 2.
					String[] strings = contacts.split(",");
					if (strings != null && strings.length > 0) {
						Random r = new Random();
						int m = r.nextInt(strings.length);
						startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", strings[m]));
					} else {
						SmartToast.makeText(getActivity(), "暂无客服空闲", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.order_item_button_2:
				operation(mOpreration, mPosition);
				break;
			default:
				break;
			}

		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes do the same thing: the order whose id came back is set to status 1,
		// which redraws its button as "已完成" without reloading the list. An id of 0 or less, or a
		// missing extra, is ignored.
		if (requestCode == InOrOutServiceOrderActivity.REQUEST_COMPLETE_ORDER && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				int id = data.getIntExtra(IntentBundleKey.ID, 0);
				if (id > 0) {
					// The loop does not stop at the first match, so every order with that id is
					// marked and the adapter is notified once per match.
					for (int i = 0; i < mDatas.size(); i++) {
						if (mDatas.get(i).getmOrderId() == id) {
							mDatas.get(i).setmStatus(1);
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		} else if (requestCode == InOrOutServiceOrderActivity.REQUEST_COMPLETE_SERVICE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				int id = data.getIntExtra(IntentBundleKey.ID, 0);
				if (id > 0) {
					// Same update as the first branch; completed service orders redraw as "已完成" in
					// place.
					for (int i = 0; i < mDatas.size(); i++) {
						if (mDatas.get(i).getmOrderId() == id) {
							mDatas.get(i).setmStatus(1);
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}
}
