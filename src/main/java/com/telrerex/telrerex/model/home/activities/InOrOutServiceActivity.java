package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.InOrOutServiceFragment;
import com.telrerex.telrerex.util.IntentBundleKey;

public class InOrOutServiceActivity extends BaseFragmentActivity {

    /**
     * @param type 17 质保期内，18 质保期外，19 产品订购
     */
    public static void toInOrOutServiceActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, InOrOutServiceActivity.class);
        intent.putExtra(IntentBundleKey.TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new InOrOutServiceFragment();
    }
}
