package com.telrerex.telrerex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics, the loading dialog and the storage check shared by the screens.
 */
public class Utility {

    /**
     * Stores the screen's size and density in Constant.
     */
    public static void getScreenSize(Context context) {
        // Values are physical pixels; density is the dp-to-pixel scale, e.g. at 2.0 a 48dp view is
        // 96px wide.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Constant.SCREEN_WIDTH = dm.widthPixels;
        Constant.SCREEN_HEIGHT = dm.heightPixels;
        Constant.SCREEN_DENSITY = dm.density;
    }

    /**
     * A loading dialog, not yet shown.
     */
    public static ProgressDialog getLoadingBar(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("加载中...");
        // Only taps outside are ignored; the back key can still cancel the dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public static boolean isSDCardExist(Context context) {
        return StroageUtil.checkSDCardStatus();
    }
}
