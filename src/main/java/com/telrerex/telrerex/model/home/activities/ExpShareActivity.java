package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.ExpShareFragment;
import com.telrerex.telrerex.util.IntentBundleKey;

public class ExpShareActivity extends BaseFragmentActivity {

    public static void toExpShareActivity(Activity activity, String id, String label) {
        Intent intent = new Intent(activity, ExpShareActivity.class);
        intent.putExtra(IntentBundleKey.ID, id);
        intent.putExtra(IntentBundleKey.LABEL, label);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new ExpShareFragment();
    }
}
