/*
 * Hosts PersonalInfoFragment in BaseFragmentActivity; toPersonalInfoActivity starts the screen
 * with an explicit intent that carries no extras.
 */
package com.telrerex.telrerex.model.mine.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.mine.fragments.PersonalInfoFragment;

/**
 * 个人资料
 */
public class PersonalInfoActivity extends BaseFragmentActivity {

    public static void toPersonalInfoActivity(Activity activity) {
        // A bare intent, so the fragment gets no arguments from it.
        activity.startActivity(new Intent(activity, PersonalInfoActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new PersonalInfoFragment();
    }
}
