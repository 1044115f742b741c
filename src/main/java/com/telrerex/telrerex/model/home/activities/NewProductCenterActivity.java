/*
 * Hosts NewProductCenterFragment in BaseFragmentActivity; toNewProductCenterActivity starts the
 * screen with an explicit intent that carries no extras.
 */
package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.NewProductCenterFragment;

public class NewProductCenterActivity extends BaseFragmentActivity {

    public static void toNewProductCenterActivity(Activity activity) {
        // A plain intent with no extras, so nothing in the intent tells the hosted fragment what
        // to show.
        activity.startActivity(new Intent(activity, NewProductCenterActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new NewProductCenterFragment();
    }
}
