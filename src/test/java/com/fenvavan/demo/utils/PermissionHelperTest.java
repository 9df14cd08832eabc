/*
 * Checks PermissionHelper on a bare Activity. A grant calls the listener. A refusal shows a dialog
 * that leads to the app's details screen in the system settings, and the result from there
 * triggers a new check of the permissions. The granted field counts listener calls, so each
 * assertion on it says how many times the helper has reported success.
 */
package com.fenvavan.demo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh activity and
     * granted starts at 0.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);
    private int granted;

    /**
     * Each helper built here adds 1 to granted every time its listener fires.
     */
    private PermissionHelper helper() {
        PermissionHelper helper = new PermissionHelper(activity);
        helper.setOnApplyPermissionListener(() -> granted++);
        return helper;
    }

    @Test
    public void a_grant_runs_the_listener() {
        PermissionHelper helper = helper();
        assertFalse(helper.isAllRequestedPermissionGranted());
        // With no argument, the helper's default request puts READ_MEDIA_AUDIO first.
        helper.applyPermissions();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);
        assertEquals(0, granted);

        // The shadow must hold the grant, because the assertion below checks the permissions
        // themselves, not only the result array.
        shadow.grantPermissions(request.requestedPermissions);
        helper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(helper.isAllRequestedPermissionGranted());
        assertEquals(1, granted);
        // the videos are asked for apart
        assertFalse(helper.isAllRequestedPermissionGranted(helper.mPermissionVideos));
    }

    @Test
    public void a_refusal_offers_the_settings_and_is_checked_again_on_return() {
        PermissionHelper helper = helper();
        // Only the video set is requested here, so the later grant of READ_MEDIA_VIDEO alone is
        // enough.
        helper.applyPermissions(helper.mPermissionVideos);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        shadow.getNextStartedActivityForResult(); // the system's permission screen
        helper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, granted);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button leads to the settings screen; idling runs the posted start before
        // the intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Both returns carry RESULT_CANCELED, so the helper must decide by checking the
        // permissions again: still denied gives 0 calls, and after READ_MEDIA_VIDEO is granted it
        // gives 1.
        helper.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(0, granted);
        shadow.grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        helper.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, granted);
    }
}
