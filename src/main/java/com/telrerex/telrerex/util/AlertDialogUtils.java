package com.telrerex.telrerex.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain alert with one button that closes it.
 */
public class AlertDialogUtils {

    public static void displayAlert(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }
}
