/*
 * Hosts ProductCenterFragment in BaseFragmentActivity; the static launcher passes the caller's int
 * type on through the intent, and createFragment supplies the fragment to show.
 */
package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.ProductCenterFragment;
import com.telrerex.telrerex.util.IntentBundleKey;

public class ProductCenterActivity extends BaseFragmentActivity {

    /**
     * @param type 1 产品中心，其他值为维护经验分享
     */
    public static void toProductCenterActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, ProductCenterActivity.class);
        // Stored as an int under IntentBundleKey.TYPE, so it must be read back with getIntExtra;
        // the launcher does not check the value.
        intent.putExtra(IntentBundleKey.TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new ProductCenterFragment();
    }
}
