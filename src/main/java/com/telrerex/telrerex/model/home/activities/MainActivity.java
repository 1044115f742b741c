package com.telrerex.telrerex.model.home.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.model.home.fragments.HomeFragment;
import com.telrerex.telrerex.model.mine.fragments.MineFragment;
import com.telrerex.telrerex.net.RequestManager;
import com.telrerex.telrerex.reciver.ConUnreadReceiver;
import com.telrerex.telrerex.reciver.UnreadChangedListener;
import com.telrerex.telrerex.reciver.UpdateContactReceiver;
import com.telrerex.telrerex.util.ReciverAction;
import com.telrerex.telrerex.util.SharePreferenceUtils;

/**
 * 主页：首页、我的两个标签，切换时隐藏和显示Fragment。
 * 我的标签上有两个角标：未处理订单数（setMineNumber）和未读消息数。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, UnreadChangedListener {

    private static final String TAG_HOME = "home";
    private static final String TAG_MINE = "mine";

    private HomeFragment mHomeFragment;
    private MineFragment mMineFragment;

    private TextView mTvHome;
    private TextView mTvMine;
    //未处理订单数
    private TextView mTvMineNumber;
    //未读消息数
    private TextView mTvUnreadMsg;

    private ConUnreadReceiver mConUnreadReceiver;
    private UpdateContactReceiver mUpdateContactReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initFragments(savedInstanceState);
        registerReceivers();
        // A stored user means a session from before: its contacts are fetched again.
        if (SharePreferenceUtils.getInstance(this).getUser() != null) {
            Intent intent = new Intent(ReciverAction.UPDATE_CONTACT_ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadLabel();
    }

    @Override
    protected void onDestroy() {
        RequestManager.cancelRequests(this);
        unregisterReceiver(mConUnreadReceiver);
        unregisterReceiver(mUpdateContactReceiver);
        super.onDestroy();
    }

    private void initViews() {
        mTvHome = (TextView) findViewById(R.id.main_tv_home);
        mTvMine = (TextView) findViewById(R.id.main_tv_mine);
        mTvMineNumber = (TextView) findViewById(R.id.main_tv_mine_number);
        mTvUnreadMsg = (TextView) findViewById(R.id.main_tv_unread_msg);
        findViewById(R.id.main_tab_home).setOnClickListener(this);
        findViewById(R.id.main_tab_mine).setOnClickListener(this);
    }

    /**
     * Both fragments are added at once, the mine one hidden, so its order-count timer runs from the
     * start and keeps the badge current. After a re-creation the fragment manager has them back.
     */
    private void initFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mHomeFragment = new HomeFragment();
            mMineFragment = new MineFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, mHomeFragment, TAG_HOME)
                    .add(R.id.main_fragment_container, mMineFragment, TAG_MINE)
                    .hide(mMineFragment)
                    .commit();
        } else {
            mHomeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
            mMineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(TAG_MINE);
            selectTab(mMineFragment.isHidden() ? mHomeFragment : mMineFragment);
        }
    }

    private void registerReceivers() {
        mConUnreadReceiver = new ConUnreadReceiver(this);
        registerReceiver(mConUnreadReceiver, new IntentFilter(ReciverAction.UNREAD_CHANGED_ACTION));
        mUpdateContactReceiver = new UpdateContactReceiver();
        registerReceiver(mUpdateContactReceiver, new IntentFilter(ReciverAction.UPDATE_CONTACT_ACTION));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_home:
                selectTab(mHomeFragment);
                break;
            case R.id.main_tab_mine:
                selectTab(mMineFragment);
                break;
        }
    }

    /**
     * 显示一个标签的Fragment，隐藏另一个
     */
    private void selectTab(Fragment show) {
        Fragment hide = show == mHomeFragment ? mMineFragment : mHomeFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(hide).show(show).commit();
        mTvHome.setTextColor(getResources().getColor(
                show == mHomeFragment ? R.color.mine_accent : R.color.mine_text_gray));
        mTvMine.setTextColor(getResources().getColor(
                show == mMineFragment ? R.color.mine_accent : R.color.mine_text_gray));
    }

    /**
     * 我的标签上的未处理订单数，0 时隐藏
     */
    public void setMineNumber(int number) {
        showBadge(mTvMineNumber, number);
    }

    @Override
    public void onUnreadChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUnreadLabel();
            }
        });
    }

    /**
     * 未读消息数，0 时隐藏
     */
    private void updateUnreadLabel() {
        showBadge(mTvUnreadMsg, EMClient.getInstance().chatManager().getUnreadMsgsCount());
    }

    private void showBadge(TextView badge, int number) {
        if (number > 0) {
            badge.setText(String.valueOf(number));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
