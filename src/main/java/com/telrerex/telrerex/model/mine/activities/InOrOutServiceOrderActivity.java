/*
 * Hosts InOrOutServiceOrderFragment for the order list type passed in the intent, and passes on
 * the results of two request codes, which the activity receives, to that fragment.
 */
package com.telrerex.telrerex.model.mine.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.mine.fragments.InOrOutServiceOrderFragment;
import com.telrerex.telrerex.util.IntentBundleKey;

/**
 * 订单列表：质保期外(1)、质保期内(2)、产品线(3)
 */
public class InOrOutServiceOrderActivity extends BaseFragmentActivity {

    /** 完成订单，由列表从本页面启动 */
    public static final int REQUEST_COMPLETE_ORDER = 11;
    /** 完成售后，由列表从本页面启动 */
    public static final int REQUEST_COMPLETE_SERVICE = 12;

    /**
     * The type is put as an int under IntentBundleKey.TYPE, with no check of its value.
     */
    public static void toInOrOutServiceOrderActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, InOrOutServiceOrderActivity.class);
        intent.putExtra(IntentBundleKey.TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        // The list starts the completion screen from this activity, so the fragment manager does
        // not route these two results to the fragment by itself.
        if (requestCode == REQUEST_COMPLETE_ORDER || requestCode == REQUEST_COMPLETE_SERVICE) {
            // Finds the hosted fragment by the container id; if none is attached, the result is
            // dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                // The original request code, result code and data are passed on unchanged; other
                // request codes stop at super.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        return new InOrOutServiceOrderFragment();
    }
}
