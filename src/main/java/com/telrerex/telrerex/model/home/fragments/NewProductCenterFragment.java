/*
 * Shows the product center as a fixed menu of nine product-line entries plus a header back arrow.
 * onViewCreated finds each entry, and initViews registers the fragment as its click listener.
 * onClick then maps the clicked view's id to a ProductSubActivity launch with a numeric string id
 * and a display label. Clicking the back arrow finishes the hosting activity. The menu makes no
 * network calls and holds no data of its own.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.model.home.activities.ProductSubActivity;

/**
 * 产品中心页面
 */
public class NewProductCenterFragment extends Fragment implements View.OnClickListener {
    //产品线入口控件
    private LinearLayout mLlAllFactoryLine;
    /**
     * The entry fields are only used to attach the click listener; nothing reads them afterwards.
     */
    private LinearLayout mLlBeerLine;
    private LinearLayout mLlSodasLine;
    private LinearLayout mLlFruitJuiceLine;
    private LinearLayout mLlWaterLine;
    private LinearLayout mLlCondimentLine;
    private LinearLayout mLlLightBeerLine;
    private LinearLayout mLlHighTec;
    private LinearLayout mLlSingleFacility;

    //标题
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRlHeader;


    /** ********************* 生命周期 ************************ */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id that initHeader and initViews look up, or the
        // setOnClickListener calls there will throw.
        return inflater.inflate(R.layout.fragment_new_product_center, container, false);
    }

    /**
     * Each entry passes a string id and a label to ProductSubActivity. The ids used are "1" to
     * "7", then "9" and "10".
     */
    @Override
    public void onClick(View v) {
        //此类的所有点击事件
        switch (v.getId()) {
            case R.id.new_product_ll_sodas_line:
                //碳酸饮料生产线
                ProductSubActivity.toProductSubActivity(getActivity(), "1", "碳酸饮料线");
                break;
            case R.id.new_product_ll_fruit_juice_line:
                //果汁饮料生产线
                ProductSubActivity.toProductSubActivity(getActivity(), "2", "果汁线");
                break;
            case R.id.new_product_ll_beer_line:
                //啤酒生产线
                ProductSubActivity.toProductSubActivity(getActivity(), "3", "啤酒线");
                break;
            case R.id.new_product_ll_water_line:
                //水线
                ProductSubActivity.toProductSubActivity(getActivity(), "4", "水线");
                break;
            case R.id.new_product_ll_condiment_line:
                //调味品生产线
                ProductSubActivity.toProductSubActivity(getActivity(), "5", "调味品生产线");
                break;
            case R.id.new_product_ll_light_beer_line:
                ProductSubActivity.toProductSubActivity(getActivity(), "6", "汽酒生产线");
                // 汽酒生产线
                break;
            case R.id.new_product_ll_all_factory:
                //整厂交钥匙
                ProductSubActivity.toProductSubActivity(getActivity(), "7", "整厂交钥匙");
                break;
            // This id goes straight from "7" to "9"; no entry in this menu sends "8".
            case R.id.new_product_ll_single_facility:
                //單機設備類
                ProductSubActivity.toProductSubActivity(getActivity(), "9", "单机设备介绍");
                break;
            case R.id.new_product_ll_high_tec:
                //領先設備
                ProductSubActivity.toProductSubActivity(getActivity(), "10", "领先技术设备");
                break;
            // This case fires only because initHeader registered the back arrow with the same
            // listener.
            case R.id.header_iv_left:
                getActivity().finish();
                break;
        }
    }


    /****************初始化数据************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /****************初始化view**********************/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Header and entries are wired independently, so the order of these two calls does not
        // matter.
        super.onViewCreated(view, savedInstanceState);
        initHeader(view);
        initViews(view);

    }

    /**
     * Sets a white header background and a fixed title. Registering the back arrow here is what
     * connects it to the header_iv_left case in onClick.
     */
    private void initHeader(View view) {
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);
        mIvBack.setOnClickListener(this);
        mTvTitle.setText("产品中心");
    }

    /**
     * Every entry must be registered here; an entry left unregistered would never reach its case
     * in onClick, even though the case exists.
     */
    private void initViews(View view) {
        mLlAllFactoryLine = (LinearLayout) view.findViewById(R.id.new_product_ll_all_factory);
        mLlBeerLine = (LinearLayout) view.findViewById(R.id.new_product_ll_beer_line);
        mLlSodasLine = (LinearLayout) view.findViewById(R.id.new_product_ll_sodas_line);
        mLlFruitJuiceLine = (LinearLayout) view.findViewById(R.id.new_product_ll_fruit_juice_line);
        mLlWaterLine = (LinearLayout) view.findViewById(R.id.new_product_ll_water_line);
        mLlCondimentLine = (LinearLayout) view.findViewById(R.id.new_product_ll_condiment_line);
        mLlLightBeerLine = (LinearLayout) view.findViewById(R.id.new_product_ll_light_beer_line);
        mLlHighTec = (LinearLayout) view.findViewById(R.id.new_product_ll_high_tec);
        mLlSingleFacility = (LinearLayout) view.findViewById(R.id.new_product_ll_single_facility);
        mLlAllFactoryLine.setOnClickListener(this);
        mLlBeerLine.setOnClickListener(this);
        mLlSodasLine.setOnClickListener(this);
        mLlFruitJuiceLine.setOnClickListener(this);
        mLlWaterLine.setOnClickListener(this);
        mLlCondimentLine.setOnClickListener(this);
        mLlLightBeerLine.setOnClickListener(this);
        mLlSingleFacility.setOnClickListener(this);
        mLlHighTec.setOnClickListener(this);

    }


}
