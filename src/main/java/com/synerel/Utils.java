/*
 * Checks for the Play Store package and, when it is missing, tells the user through a dialog.
 */
package com.synerel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Google Play helpers.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Null when the Play Store app is installed; otherwise shows, and returns, a dialog that says the
     * device lacks it.
     */
    public static Dialog isSupportGooglePlay(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.android.vending", 0);
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            // The exit button has no listener, so it only dismisses; the caller receives the
            // dialog already shown.
            return new AlertDialog.Builder(activity)
                    .setMessage(R.string.device_un_support_gp)
                    .setPositiveButton(R.string.exit, null)
                    .show();
        }
    }
}
