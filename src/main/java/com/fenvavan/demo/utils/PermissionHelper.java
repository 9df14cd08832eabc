/*
 * Builds an audio set and a video set of permissions at construction, based on the Android
 * version. It remembers in mRequested which set was asked for last and checks that same set in
 * both callbacks. The host activity must forward onRequestPermissionsResult and onActivityResult
 * here; each ignores other request codes. applyPermissions calls the listener at once when
 * everything is granted; otherwise it asks and leaves the decision to the result callback.
 */
package com.fenvavan.demo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvavan.demo.R;

/**
 * Asks for the storage permissions the app works with: reading audio (and writing it before
 * Android 10), or, through mPermissionVideos, reading videos. The listener runs once all that was
 * asked for is granted. A refusal offers the app's system settings page; back from there
 * (request code 553, which the main screen hands to its page) the check runs again.
 */
public class PermissionHelper {
    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission();
    }

    private static final int REQUEST_CODE_PERMISSION = 552;
    private static final int REQUEST_CODE_SETTING = 553;

    private final Activity mActivity;
    private final String[] mPermissions;
    /**
     * Public so callers can pass it to applyPermissions.
     */
    public final String[] mPermissionVideos;
    private String[] mRequested;
    private OnApplyPermissionListener mListener;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
        // From Android 13, media reads are split by type, so audio and video each get their own
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mPermissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
            mPermissionVideos = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            // On Android 10 to 12 one storage read covers both sets, so the video set is the same
            // array.
            mPermissionVideos = mPermissions;
        } else {
            // Before Android 10, writing audio needs WRITE_EXTERNAL_STORAGE, while videos only
            // need read access.
            mPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            mPermissionVideos = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        // A default, so the callbacks have a set to check even when applyPermissions has not been
        // called.
        mRequested = mPermissions;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        mListener = listener;
    }

    public boolean isAllRequestedPermissionGranted() {
        // Checks only the audio set, whatever set was asked for last.
        return isAllRequestedPermissionGranted(mPermissions);
    }

    public boolean isAllRequestedPermissionGranted(String[] permissions) {
        for (String permission : permissions) {
            // Any single missing permission fails the whole set; an empty array passes.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void applyPermissions() {
        applyPermissions(mPermissions);
    }

    /**
     * Runs the listener at once when all are granted, else asks the user.
     */
    public void applyPermissions(String[] permissions) {
        // Stored before asking, so both result callbacks check the same set the user was shown.
        mRequested = permissions;
        if (isAllRequestedPermissionGranted(permissions)) {
            onAllGranted();
        } else {
            ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE_PERMISSION);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to the host activity.
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        // Re-checks the actual grant state instead of reading grantResults, so granting only part
        // of the set counts as a refusal.
        if (isAllRequestedPermissionGranted(mRequested)) {
            onAllGranted();
        } else {
            // Cancel only closes the dialog, and the listener is not called.
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.permission_alert_title)
                    .setMessage(R.string.permission_alert_msg)
                    .setPositiveButton(R.string.permission_alert_setting, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null));
                        mActivity.startActivityForResult(intent, REQUEST_CODE_SETTING);
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, because the settings page reports nothing useful. Only
        // the current grant state decides.
        if (requestCode == REQUEST_CODE_SETTING && isAllRequestedPermissionGranted(mRequested)) {
            onAllGranted();
        }
    }

    private void onAllGranted() {
        if (mListener != null) {
            mListener.onAfterApplyAllPermission();
        }
    }
}
