/*
 * Hosts three child pages (company, industry, staff) in one container under a header with a back
 * button, and switches between them with three text tabs. onViewCreated sets up the header, then
 * initViews finds or creates the three children, stacks them so only the first is visible, and
 * calls select(0). Each tab click goes through onClick to select. select restyles the tab strip
 * and, when the index differs from currentIndex, hides the old child and shows the new one.
 * mFragments and currentIndex are the shared state, so mFragments must be built before select
 * runs.
 */
package com.telrerex.telrerex.model.home.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.util.tab.ScrollingTabView;
import com.telrerex.telrerex.util.tab.TabAdapter;

/**
 * @ClassName: NewsCenterFragment
 */
public class NewsCenterFragment extends Fragment implements View.OnClickListener {
    public static final int TYPE_COMPANY = 1;

    public static final int TYPE_INDUSTRY = 2;

    public static final int TYPE_STAFF = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_news_center, container, false);
    }

    /**
     * Children in tab order. select() indexes this array with both currentIndex and the new index,
     * so it must hold three entries in the same order as the tab cases.
     */
    private Fragment[] mFragments;

    private TextView mTvCompany;

    private TextView mTvIndustry;

    private TextView mTvStaff;

    private View mCompanyView;

    private View mIndustryView;

    private View mStaffView;

    private TabAdapter mTabAdapter;

    /**
     * Index of the visible child in mFragments. It starts at 0, which matches the company fragment
     * that initViews leaves shown, so the first select(0) commits no transaction.
     */
    private int currentIndex;

    private CompanyFragment mCompanyFragment;

    private IndustryFragment mIndustryFragment;

    private StaffFragment mStaffFragment;

    private ScrollingTabView mTabView;

    private ViewPager mViewPager;

    private RelativeLayout mRlHeader;

    private ImageView mIvBack;

    private TextView mTvTitle;

    /**
     * Each tab label maps to its position in mFragments. The header back icon finishes the whole
     * host activity rather than switching a child.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_center_tv_company:
                select(0);
                break;
            case R.id.news_center_tv_industry:
                select(1);
                break;
            case R.id.news_center_tv_staff:
                select(2);
                break;

            case R.id.header_iv_left:
                getActivity().finish();
                break;
            default:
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
     * Gives the shared header layout a white background, wires the back icon to onClick and sets a
     * fixed title.
     */
    private void initHeader(View view) {

        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);

        mRlHeader.setBackgroundResource(R.color.background_white);

        mIvBack.setOnClickListener(this);

        mTvTitle.setText("新闻中心");
    }

    /**
     * 初始化View
     * 
     * @param view
     */
    private void initViews(View view) {
        // Takes back the children that a re-creation restored, else creates them. The tab index 0,
        // 1 or 2 passed to select() is the position in mFragments built here, so the array order
        // must match the cases in onClick and select.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Looks the children up by tag first. After the activity is re-created and the manager
        // restores them, this stops new copies being stacked on top of the restored ones.
        mCompanyFragment = (CompanyFragment) fm.findFragmentByTag("company");
        mIndustryFragment = (IndustryFragment) fm.findFragmentByTag("industry");
        mStaffFragment = (StaffFragment) fm.findFragmentByTag("staff");
        FragmentTransaction ft = fm.beginTransaction();
        // Only the company lookup decides here. When it is found, the industry and staff lookups
        // are taken as found too, and nothing is added.
        if (mCompanyFragment == null) {
            mCompanyFragment = new CompanyFragment();
            mIndustryFragment = new IndustryFragment();
            mStaffFragment = new StaffFragment();
            ft.add(R.id.news_center_fragment_container, mCompanyFragment, "company")
                    .add(R.id.news_center_fragment_container, mIndustryFragment, "industry")
                    .add(R.id.news_center_fragment_container, mStaffFragment, "staff");
        }

        mFragments = new Fragment[] {
                mCompanyFragment, mIndustryFragment, mStaffFragment
        };

        mTvCompany = (TextView) view.findViewById(R.id.news_center_tv_company);
        mTvIndustry = (TextView) view.findViewById(R.id.news_center_tv_industry);
        mTvStaff = (TextView) view.findViewById(R.id.news_center_tv_staff);
        mCompanyView = view.findViewById(R.id.news_center_view_company);
        mIndustryView = view.findViewById(R.id.news_center_view_industry);
        mStaffView = view.findViewById(R.id.news_center_view_staff);

        mTvCompany.setOnClickListener(this);
        mTvIndustry.setOnClickListener(this);
        mTvStaff.setOnClickListener(this);
        // Shows only the company fragment of the three. Every later switch then only hides and
        // shows, and page state is kept between tabs.
        ft.hide(mCompanyFragment)
                .hide(mIndustryFragment)
                .hide(mStaffFragment)
                .show(mCompanyFragment)
                .commit();

        // Runs after the commit so the tab strip marks the first tab as selected. Because
        // currentIndex is already 0, this only restyles and does not touch the fragments.
        select(0);
    }

    /**
     * Puts all three tabs in the unselected look: dark gray text and the underline view set
     * INVISIBLE. INVISIBLE hides the underline but keeps its space, so the tab row does not shift.
     */
    private void resetState() {

        mTvCompany.setTextColor(Color.parseColor("#333333"));
        mCompanyView.setVisibility(View.INVISIBLE);

        mTvIndustry.setTextColor(Color.parseColor("#333333"));
        mIndustryView.setVisibility(View.INVISIBLE);

        mTvStaff.setTextColor(Color.parseColor("#333333"));
        mStaffView.setVisibility(View.INVISIBLE);
    }

    /**
     * Callers pass only 0, 1 or 2. For example, going from tab 0 to tab 2 highlights the staff
     * tab, hides mFragments[0], shows mFragments[2] in one transaction and sets currentIndex to 2.
     */
    private void select(int index) {

        resetState();
        switch (index) {
            case 0:
                mTvCompany.setTextColor(Color.parseColor("#0084DA"));

                mCompanyView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTvIndustry.setTextColor(Color.parseColor("#0084DA"));

                mIndustryView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTvStaff.setTextColor(Color.parseColor("#0084DA"));

                mStaffView.setVisibility(View.VISIBLE);
                break;
            default:

                break;
        }

        // Skipping the transaction when the tab is already current avoids hiding and re-showing
        // the same child.
        if (currentIndex != index) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.hide(mFragments[currentIndex]);
            // Adds the child first if the manager does not hold it yet; a child added this way
            // gets no tag.
            if (!mFragments[index].isAdded()) {
                ft.add(R.id.news_center_fragment_container, mFragments[index]);
            }
            ft.show(mFragments[index]).commit();
        }
        currentIndex = index;
    }
}
