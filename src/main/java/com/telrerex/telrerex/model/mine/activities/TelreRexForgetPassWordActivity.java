/*
 * Hosts TelreRexForgetPassWordFragment in BaseFragmentActivity; toTelreRexForgetPassWordActivity
 * starts the screen with an explicit intent that carries no extras.
 */
package com.telrerex.telrerex.model.mine.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.mine.fragments.TelreRexForgetPassWordFragment;

/**
 * 忘记密码
 */
public class TelreRexForgetPassWordActivity extends BaseFragmentActivity {

    public static void toTelreRexForgetPassWordActivity(Activity activity) {
        // A bare intent, so nothing about the user is passed in from the caller.
        activity.startActivity(new Intent(activity, TelreRexForgetPassWordActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new TelreRexForgetPassWordFragment();
    }
}
