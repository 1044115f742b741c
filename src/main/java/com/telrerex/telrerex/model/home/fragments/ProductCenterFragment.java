/*
 * Lists categories under a header and opens a detail activity for the tapped one, in one of two
 * modes chosen by the host activity's intent. onCreate reads the TYPE extra into mType. initHeader
 * uses mType for the title, requestData for the endpoint, and onItemClick to pick which activity
 * to start with the item's id and label. Both modes use the same parser and row layout. The list
 * is loaded once per view creation; requestData shows the loading dialog and either callback
 * dismisses it.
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
import com.telrerex.telrerex.model.home.activities.ExpShareActivity;
import com.telrerex.telrerex.model.home.activities.ProductSubActivity;
import com.telrerex.telrerex.model.home.parsers.ProductCenterParser;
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

import java.util.ArrayList;

/**
 * 
 * @ClassName: ProductCenterFragment 
 */
public class ProductCenterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CommonAdapter<CommonBean> mAdapter;

    /**
     * Shared by the adapter and onItemClick. A click position indexes this list directly because
     * this ListView has no header row.
     */
    private ArrayList<CommonBean> mDatas = new ArrayList<>();

    private ListView mListView;

    private ProgressDialog progressDialog;

    private ImageView mIvBack;

    private RelativeLayout mRlHeader;

    private TextView mTvTitle;

    // 1 表示产品中心,其他值表示维护经验分享
    private int mType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate so mType is set before onViewCreated builds the header and sends the
        // request. A missing extra gives 1, the product center mode.
        mType = getActivity().getIntent().getIntExtra(IntentBundleKey.TYPE, 1);
    }

    /**
     * Only the back icon is wired to this listener; tapping it finishes the host activity.
     */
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
        // Any mType other than 1 opens the experience-share screen. Both screens get the tapped
        // item's id and label.
        if (mType == 1) {
            ProductSubActivity.toProductSubActivity(getActivity(), mDatas.get(position).getmId(), mDatas.get(position).getmLabel());
        } else {
            ExpShareActivity.toExpShareActivity(getActivity(), mDatas.get(position).getmId(), mDatas.get(position).getmLabel());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_product_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHeader(view);

        initViews(view);

        requestData();

    }

    /**
     * The header gets a white background, a back listener and a title that depends on mType.
     */
    private void initHeader(View view) {

        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);

        mRlHeader.setBackgroundResource(R.color.background_white);

        mIvBack.setOnClickListener(this);
        if (mType == 1) {
            mTvTitle.setText("产品中心");

        } else {
            mTvTitle.setText("维护经验分享");
        }
    }

    /**
     * 初始化View
     * 
     * @param view
     */
    private void initViews(View view) {

        progressDialog = Utility.getLoadingBar(getActivity());
        mListView = (ListView) view.findViewById(R.id.product_center_list);

        // Each row shows the large image view, hides the small icon view of the row layout, then
        // sets the label.
        mAdapter = new CommonAdapter<CommonBean>(getActivity(), mDatas, R.layout.item_product_center) {

            @Override
            public void convert(ViewHolder holder, CommonBean item, int position) {

                holder.setImageResource(item.getmIcon(), R.id.product_center_item_img);
                holder.getView(R.id.product_center_item_img).setVisibility(View.VISIBLE);
                holder.getView(R.id.product_center_item_icon).setVisibility(View.GONE);
                holder.setText(R.id.product_center_item_label, item.getmLabel());
            }
        };

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        mListView.setFooterDividersEnabled(true);

    }

    /**
     * Only the base URL differs between the two modes. No paging parameters are added, so one
     * response fills the list.
     */
    private void requestData() {
        RequestParam param = new RequestParam();
        HttpURL url = new HttpURL();

        if (mType == 1) {
            url.setmBaseUrl(URLString.BASE_URL + URLString.PRODUCT_CENTER);

        } else {
            url.setmBaseUrl(URLString.BASE_URL + URLString.EXP_SHARE_CLASS);
        }

        // The dialog is shown here rather than in onViewCreated, so every call to requestData
        // shows it.
        if (progressDialog != null) {
            progressDialog.show();
        }
        param.setmHttpURL(url);
        param.setPostRequestMethod();
        // Both endpoints go through ProductCenterParser, so both responses must have the shape it
        // reads.
        param.setmParserClassName(ProductCenterParser.class.getName());
        RequestManager.getRequestData(getActivity(), createMyReqSuccessListener(), createMyReqErrorListener(), param);

    }

    private Response.Listener<Object> createMyReqSuccessListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                Log.d("Fly", object.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (object instanceof ReqCommonBean) {

                    ReqCommonBean rcb = (ReqCommonBean) object;
                    if (rcb != null) {
                        if (rcb.getmCode() == 200) {
                            ArrayList<CommonBean> list = rcb.getmArrayList();
                            // A null or empty list keeps what is already shown and skips the
                            // adapter notification.
                            if (list != null && list.size() > 0) {
                                mDatas.clear();

                                mDatas.addAll(list);

                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            // A non-200 code shows the server's message and leaves the list as it
                            // was.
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
                // A failed request leaves the list unchanged; it is only requested again when the
                // view is created again.
                AppLog.Loge(" data failed to load" + error.getMessage());

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                SmartToast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        };
    }

}
