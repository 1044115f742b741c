package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.ImgAndTextFragment;
import com.telrerex.telrerex.util.IntentBundleKey;

public class ImgAndTextActivity extends BaseFragmentActivity {

    public static void toImgAndTextActivity(Activity activity, String label, String url, boolean productLine) {
        Intent intent = new Intent(activity, ImgAndTextActivity.class);
        intent.putExtra(IntentBundleKey.LABEL, label);
        intent.putExtra(IntentBundleKey.URL, url);
        intent.putExtra(IntentBundleKey.PRODUCT_LINE, productLine);
        activity.startActivity(intent);
    }

    /**
     * 产品线详情：可收藏，collect 为当前收藏状态（0 未收藏），id 为产品id
     */
    public static void toImgAndTextActivity(Activity activity, String label, String url, int collect, String id) {
        Intent intent = new Intent(activity, ImgAndTextActivity.class);
        intent.putExtra(IntentBundleKey.LABEL, label);
        intent.putExtra(IntentBundleKey.URL, url);
        intent.putExtra(IntentBundleKey.COLLECT, collect);
        intent.putExtra(IntentBundleKey.ID, id);
        intent.putExtra(IntentBundleKey.PRODUCT_LINE, true);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new ImgAndTextFragment();
    }
}
