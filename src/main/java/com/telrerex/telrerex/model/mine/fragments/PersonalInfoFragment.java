/*
 * A profile screen with a back arrow, five rows and the user's avatar. Four rows open one shared
 * editing activity, each passing its own type constant, and the password row opens a separate
 * password activity. The avatar is read from the stored user only once, when the view is created.
 * No request is made here.
 */
package com.telrerex.telrerex.model.mine.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.model.mine.activities.ChangePassActivity;
import com.telrerex.telrerex.model.mine.activities.CommonChangePersonalInfoActivity;
import com.telrerex.telrerex.util.ImageLoaderUtil;
import com.telrerex.telrerex.util.SharePreferenceUtils;
import com.telrerex.telrerex.widget.RoundImageViewByXfermode;

/**
 * A simple {@link Fragment} subclass. 个人资料
 */
public class PersonalInfoFragment extends Fragment implements View.OnClickListener {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private RelativeLayout mRlHeader;


    /**
     * The round avatar view. It gets no click listener, so tapping it does nothing on this screen.
     */
    private RoundImageViewByXfermode mIcon;
    private TextView mTvChangeName;
    private TextView mTvSetCompanyName;
    private TextView mTvSetJob;
    private TextView mTvSetEmail;
    private TextView mTvSetPsw;

    public PersonalInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_info, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The name, company, job and email rows all go to CommonChangePersonalInfoActivity and
        // differ only in the type constant, which tells that screen which field to edit.
        switch (v.getId()){
            case R.id.personal_info_set_name:
                CommonChangePersonalInfoActivity.toCommonChangePersonalInfoActivity(getActivity(),CommonChangePersonalInfoActivity.TYPE_NICK_NAME);
                break;
            case R.id.personal_info_set_company_name:
                CommonChangePersonalInfoActivity.toCommonChangePersonalInfoActivity(getActivity(),CommonChangePersonalInfoActivity.TYPE_COMPANY_NAME);
                break;
            case R.id.personal_info_set_job:
                CommonChangePersonalInfoActivity.toCommonChangePersonalInfoActivity(getActivity(),CommonChangePersonalInfoActivity.TYPE_JOB);
                break;
            case R.id.personal_info_set_email:
                CommonChangePersonalInfoActivity.toCommonChangePersonalInfoActivity(getActivity(),CommonChangePersonalInfoActivity.TYPE_EMAIL);
                break;
            case R.id.personal_info_set_password:
                // The password row is the only one that opens a different activity, and it passes
                // no type.
                ChangePassActivity.toChangePassActivity(getActivity());
                break;
            case R.id.header_iv_left:
                // The back arrow closes the hosting activity, which ends this fragment with it.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader(view);
        initViews(view);
    }

    private void initHeader(View view) {
        mIvBack = (ImageView) view.findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) view.findViewById(R.id.header_title);
        mRlHeader = (RelativeLayout) view.findViewById(R.id.header_rl);
        // The header background is set to white here in code.
        mRlHeader.setBackgroundResource(R.color.background_white);
        mIvBack.setOnClickListener(this);
        mTvTitle.setText("个人资料");
    }



    private void initViews(View view) {
        mIcon = (RoundImageViewByXfermode) view.findViewById(R.id.personal_info_icon);
        mTvChangeName = (TextView) view.findViewById(R.id.personal_info_set_name);
        mTvSetCompanyName = (TextView) view.findViewById(R.id.personal_info_set_company_name);
        mTvSetEmail = (TextView) view.findViewById(R.id.personal_info_set_email);
        mTvSetJob = (TextView) view.findViewById(R.id.personal_info_set_job);
        mTvSetPsw = (TextView) view.findViewById(R.id.personal_info_set_password);

        // Each of the five rows is wired to this fragment's onClick, where its view id picks the
        // target screen.
        mTvSetCompanyName.setOnClickListener(this);
        mTvChangeName.setOnClickListener(this);
        mTvSetPsw.setOnClickListener(this);
        mTvSetJob.setOnClickListener(this);
        mTvSetEmail.setOnClickListener(this);


         // If no user is stored, the avatar keeps whatever image the layout gives it.
         UserInfo ui = SharePreferenceUtils.getInstance(getActivity()).getUser();
         if(ui!=null){
             // The shared user-icon options from ImageLoaderUtil control how the avatar URL is
             // loaded into the round view.
             ImageLoader.getInstance().displayImage(ui.getmIcon(), mIcon, ImageLoaderUtil.mUserIconLoaderOptions);
         }
    }

}
