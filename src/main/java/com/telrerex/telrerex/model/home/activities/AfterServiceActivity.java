package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.AfterServiceFragment;
import com.telrerex.telrerex.util.IntentBundleKey;

public class AfterServiceActivity extends BaseFragmentActivity {

    /**
     * @param type AfterServiceFragment 的 TYPE_ 常量之一
     */
    public static void toAfterServiceActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, AfterServiceActivity.class);
        intent.putExtra(IntentBundleKey.TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * 完成订单/售后：由 activity 以 requestCode 启动，提交成功后以 RESULT_OK 返回订单id（IntentBundleKey.ID，int）
     */
    public static void toAfterServiceActivity(Activity activity, int type, String orderId, int requestCode) {
        Intent intent = new Intent(activity, AfterServiceActivity.class);
        intent.putExtra(IntentBundleKey.TYPE, type);
        intent.putExtra(IntentBundleKey.ID, orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // The fragment clears the shared image selection before closing the page.
        AfterServiceFragment fragment = (AfterServiceFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        fragment.onBackPressed();
    }

    @Override
    protected Fragment createFragment() {
        return new AfterServiceFragment();
    }
}
