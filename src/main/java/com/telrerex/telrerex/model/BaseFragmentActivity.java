package com.telrerex.telrerex.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.net.RequestManager;

/**
 * 单个Fragment的宿主Activity：布局 activity_fragment，首次创建时把 createFragment() 放进 fragment_container。
 * Fragment 从 getActivity().getIntent() 读取参数。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The fragment's requests are tagged with this activity; their answers would find it gone.
        RequestManager.cancelRequests(this);
        super.onDestroy();
    }

    /**
     * @return 本页面显示的Fragment
     */
    protected abstract Fragment createFragment();
}
