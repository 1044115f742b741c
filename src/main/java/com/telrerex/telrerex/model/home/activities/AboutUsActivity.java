package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.AboutUsFragment;

public class AboutUsActivity extends BaseFragmentActivity {

    public static void toAboutUsActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new AboutUsFragment();
    }
}
