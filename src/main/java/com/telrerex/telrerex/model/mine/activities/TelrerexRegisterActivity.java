/*
 * Hosts TelrerexRegisterFragment in BaseFragmentActivity; toTelrerexRegisterActivity starts the
 * screen with an explicit intent that carries no extras.
 */
package com.telrerex.telrerex.model.mine.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.mine.fragments.TelrerexRegisterFragment;

/**
 * 注册
 */
public class TelrerexRegisterActivity extends BaseFragmentActivity {

    public static void toTelrerexRegisterActivity(Activity activity) {
        // A bare intent, so the caller gets no result back from this screen.
        activity.startActivity(new Intent(activity, TelrerexRegisterActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new TelrerexRegisterFragment();
    }
}
