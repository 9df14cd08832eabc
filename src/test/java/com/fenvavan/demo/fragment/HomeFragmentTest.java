/*
 * Clicks each of Home's buttons on MainActivity and checks which screen is started for a result
 * and with which code. The first test grants the media permissions before the activity is built,
 * so every click starts its screen at once. The second test grants nothing, so the click first
 * causes a permission request, and the held click is expected to run when the grant arrives
 * through onRequestPermissionsResult.
 */
package com.fenvavan.demo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.fenvavan.activity.AudioExtractionActivity;
import com.fenvavan.activity.AudioPickerActivity;
import com.fenvavan.demo.MainActivity;
import com.fenvavan.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Home's buttons, clicked on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void each_button_starts_its_screen_with_its_code() {
        // The grants are made on the application before the activity is built, so the permission
        // checks pass from the first click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair is a view id and its expected code; every picker button sends that code both
        // as the "AUDIO" extra and as the request code, for example 802 for merge.
        int[][] buttons = {{R.id.btn_crop, 801}, {R.id.btn_merge, 802}, {R.id.btn_mixing, 804},
                {R.id.btn_format_conversion, 805}, {R.id.btn_sandhi, 808}, {R.id.btnStereoSeparation, 1001},
                {R.id.btnStereoSynthesis, 1002}};
        for (int[] button : buttons) {
            main.findViewById(button[0]).performClick();
            // Each call removes the intent it returns, so each pass of the loop sees only the
            // start caused by its own click.
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(AudioPickerActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(button[1], started.intent.getIntExtra("AUDIO", 0));
            assertEquals(button[1], started.requestCode);
        }
        // Audio extraction opens its own screen with request code 803, and no "AUDIO" extra is
        // checked for it.
        main.findViewById(R.id.btn_audio_extraction).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AudioExtractionActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(803, started.requestCode);
    }

    @Test
    public void a_click_refused_for_permissions_runs_once_they_are_granted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_merge).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main).getNextStartedActivityForResult(); // the system's permission screen
        // Once the permission screen is removed from the shadow, nothing else has been started,
        // which shows the click was held back.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The permissions are granted in the shadow before the result is delivered, so any check
        // the handler makes finds them granted.
        shadowOf(main).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The held merge click now runs and starts the picker with code 802.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AudioPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(802, started.requestCode);
    }
}
