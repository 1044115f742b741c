package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.ClientAndCaseFragment;

public class ClientAndCaseActivity extends BaseFragmentActivity {

    public static void toClientAndCaseActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ClientAndCaseActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new ClientAndCaseFragment();
    }
}
