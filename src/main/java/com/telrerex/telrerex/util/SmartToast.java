package com.telrerex.telrerex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 单例模式 toast
 */



public class SmartToast extends Toast {
    /**
     * One shared toast, so a new message replaces the text of the one showing instead of queueing.
     */
    private static SmartToast mSmartToast;

    public SmartToast(Context context) {
        super(context);
    }

    @SuppressLint("ShowToast")
    public static SmartToast makeText(Context context, CharSequence text, int duration) {
        if (context == null) {
            return null;
        }
        // The instance lives as long as the process and keeps the last view, so both take the
        // application context, never a screen's.
        if (mSmartToast == null && context != null) {
            mSmartToast = new SmartToast(context.getApplicationContext());
        }
        // A system toast is built only to borrow its default view.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        mSmartToast.setView(toast.getView());
        mSmartToast.setDuration(duration);
        mSmartToast.setGravity(Gravity.CENTER, 0, 0);
        return mSmartToast;
    }

    public static Toast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
        // Throws Resources.NotFoundException for an unknown resId.
        return context == null ? null : makeText(context, context.getResources().getText(resId), duration);
    }

    public static void showText(Context context, int resId) {
        // makeText returns null for a null context, and then nothing is shown.
        Toast toast = makeText(context, resId, Toast.LENGTH_LONG);
        if (toast != null) toast.show();
    }

    public static void showText(Context context, String text) {
        Toast toast = makeText(context, text, Toast.LENGTH_LONG);
        if (toast != null) toast.show();
    }

    @Override
    public void show() {
        if (mSmartToast != null) {
            super.show();
        }
    }
}
