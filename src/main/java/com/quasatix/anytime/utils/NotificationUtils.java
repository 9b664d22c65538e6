package com.quasatix.anytime.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Toasts and the one progress dialog shown while a web request runs.
 */
public class NotificationUtils {

    private static ProgressDialog progressDialog;

    /** Shows nothing without a context, as when the page that asked has been left. */
    public static void showNotificationToast(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only one dialog is kept: a new one replaces the one showing.
     */
    public static void showProgressDialog(Context context, String title, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }
}
