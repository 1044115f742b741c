/*
 * Hosts NewsCenterFragment in BaseFragmentActivity; toNewsCenterActivity starts the screen with an
 * explicit intent that carries no extras.
 */
package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.NewsCenterFragment;

public class NewsCenterActivity extends BaseFragmentActivity {

    public static void toNewsCenterActivity(Activity activity) {
        // A plain intent with no extras, so the hosted fragment gets nothing from it.
        activity.startActivity(new Intent(activity, NewsCenterActivity.class));
    }

    @Override
    protected Fragment createFragment() {
        return new NewsCenterFragment();
    }
}
