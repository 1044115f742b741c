/*
 * Shows a two-tab page that switches between a client fragment and a case fragment, both held in
 * the activity's fragment manager inside one container. initViews finds or creates the two
 * children, adds them and shows the client one. Taps on the tab labels call select, which restyles
 * the labels and, when the tab changes, hides the previous child and shows the chosen one.
 * currentIndex records the visible tab and starts at 0, which matches the tab shown first.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrerex.telrerex.R;

public class ClientAndCaseFragment extends Fragment implements View.OnClickListener{

	//标题栏左边返回按钮
    private ImageView mIvBack;
    //标题
    private TextView mTvTitle;
    //标题布局
    private RelativeLayout mRlHeader;

    private TextView mTvClient;
    private View mClientView;

    private TextView mTvCase;
    private View mCaseView;

    /**
     * Index 0 is the client fragment and index 1 the case fragment, matching the values passed to
     * select from onClick.
     */
    private Fragment[] mFragments;
    /**
     * Starts at 0, so the select(0) call in initViews only restyles the labels and runs no
     * transaction.
     */
    private int currentIndex;

    private OurClientFragment mOurClientFragment;
    private OurCaseFragment mOurCaseFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_client_and_case, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_iv_left :
                getActivity().finish();
                break;
            case R.id.client_case_tv_client :
                select(0);
                break;
            case R.id.client_case_tv_case :
                select(1);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader(view);
        initViews(view);
    }

    /**
     * 初始化标题栏
     */
    private void initHeader(View view){
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout)view.findViewById(R.id.header_rl);
        mRlHeader.setBackgroundResource(R.color.background_white);
		//设置返回按钮点击事件
        mIvBack.setOnClickListener(this);
        mTvTitle.setText("客户案例");
    }

    private void initViews(View view){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // After a re-creation the manager has restored both children; they are taken back, not
        // added a second time.
        mOurCaseFragment = (OurCaseFragment) fm.findFragmentByTag("case");
        mOurClientFragment = (OurClientFragment) fm.findFragmentByTag("client");
        FragmentTransaction ft = fm.beginTransaction();
        // Both children are created and added together here, so a missing client tag is taken to
        // mean that neither exists yet.
        if (mOurClientFragment == null) {
            mOurCaseFragment = new OurCaseFragment();
            mOurClientFragment = new OurClientFragment();
            ft.add(R.id.client_case_fragment_container, mOurClientFragment, "client")
                    .add(R.id.client_case_fragment_container, mOurCaseFragment, "case");
        }
        mFragments = new Fragment[]{mOurClientFragment, mOurCaseFragment};
        mTvClient = (TextView) view.findViewById(R.id.client_case_tv_client);
        mClientView = view.findViewById(R.id.news_center_view_client);
        mTvCase = (TextView) view.findViewById(R.id.client_case_tv_case);
        mCaseView = view.findViewById(R.id.news_center_view_case);
        mTvClient.setOnClickListener(this);
        mTvCase.setOnClickListener(this);


        // Both children live in the activity's manager, hidden, and then the client tab is
        // shown. This keeps both alive so switching tabs keeps their state.
        ft.hide(mOurClientFragment)
                .hide(mOurCaseFragment)
                .show(mOurClientFragment)
                .commit();

        select(0);
    }

    /**
     * Greys both labels and hides both indicator views, so select can then highlight exactly one
     * tab.
     */
    private void resetState(){
        mTvClient.setTextColor(Color.parseColor("#333333"));
        mClientView.setVisibility(View.INVISIBLE);
        mTvCase.setTextColor(Color.parseColor("#333333"));
        mCaseView.setVisibility(View.INVISIBLE);
    }

    private void select(int index) {
        resetState();
        switch (index) {
            case 0:
                mTvClient.setTextColor(Color.parseColor("#0084DA"));
                mClientView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTvCase.setTextColor(Color.parseColor("#0084DA"));
                mCaseView.setVisibility(View.VISIBLE);
                break;
        }

        // Only a real tab change touches the fragments; tapping the current tab again only redraws
        // the labels.
        if(currentIndex != index){
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();

            ft.hide(mFragments[currentIndex]);
            // Both children were already added in initViews, so this add happens only if a child
            // was removed.
            if (!mFragments[index].isAdded()) {
                ft.add(R.id.client_case_fragment_container, mFragments[index]);
            }
            ft.show(mFragments[index]).commit();
        }

        // Updated after the transaction so the next switch knows which child to hide.
        currentIndex = index;
    }

}
