/*
 * Hosts OrderInfoFragment in BaseFragmentActivity; the launcher passes the order id through the
 * intent.
 */
package com.telrerex.telrerex.model.mine.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.mine.fragments.OrderInfoFragment;
import com.telrerex.telrerex.util.IntentBundleKey;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseFragmentActivity {

    /**
     * @param orderId 订单id，以 int 放在 IntentBundleKey.ID
     */
    public static void toOrderInfoActivity(Activity activity, int orderId) {
        Intent intent = new Intent(activity, OrderInfoActivity.class);
        // An int extra, so it must be read with getIntExtra; getStringExtra on this key returns
        // null.
        intent.putExtra(IntentBundleKey.ID, orderId);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new OrderInfoFragment();
    }
}
