/*
 * Hosts ProductSubFragment for two kinds of list, chosen by which launcher is used. One launcher
 * carries a category ID and LABEL, the other a LABEL and a boolean COLLECT with no ID. Because
 * POSITION and COLLECT are static, every instance shares them and they outlive any one screen.
 */
package com.telrerex.telrerex.model.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrerex.telrerex.model.BaseFragmentActivity;
import com.telrerex.telrerex.model.home.fragments.ProductSubFragment;
import com.telrerex.telrerex.util.IntentBundleKey;

public class ProductSubActivity extends BaseFragmentActivity {

    /**
     * 列表中最后点开的条目位置，-1 表示没有；返回列表时 ProductSubFragment 据此更新收藏状态
     */
    public static int POSITION = -1;

    /**
     * 该条目最新的收藏状态（0 未收藏），由详情页修改
     */
    public static int COLLECT;

    /**
     * 某一产品分类的列表
     */
    public static void toProductSubActivity(Activity activity, String id, String label) {
        Intent intent = new Intent(activity, ProductSubActivity.class);
        // Both values are Strings here; the collection launcher below puts no ID, so a
        // getStringExtra of ID returns null there.
        intent.putExtra(IntentBundleKey.ID, id);
        intent.putExtra(IntentBundleKey.LABEL, label);
        activity.startActivity(intent);
    }

    /**
     * 收藏列表（collect 为 true 时）
     */
    public static void toProductSubActivity(Activity activity, String label, boolean collect) {
        Intent intent = new Intent(activity, ProductSubActivity.class);
        intent.putExtra(IntentBundleKey.LABEL, label);
        // A boolean under IntentBundleKey.COLLECT, unlike the static int field of the same name;
        // when this launcher is not used, getBooleanExtra returns its default.
        intent.putExtra(IntentBundleKey.COLLECT, collect);
        activity.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new ProductSubFragment();
    }
}
