/*
 * Hosts ChangePassFragment in BaseFragmentActivity; toChangePassActivity starts the screen with an
 * explicit intent that carries no extras.
 */
package com.telrerex.telrerex.model.mine.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.mine.fragments.ChangePassFragment;

/**
 * 修改密码
 */
public class ChangePassActivity extends BaseFragmentActivity {

    public static void toChangePassActivity(Activity activity) {
        // No extras are passed, so the fragment has to find whatever it needs somewhere other than
        // the intent.
        activity.startActivity(new Intent(activity, ChangePassActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePassFragment();
    }
}
