/*
 * Runs ReverseHandler on a generated WAV from a bare Activity and waits until it starts
 * AuditionActivity for a result. It then checks the request code, the media store URI passed as
 * _path and the size of the file behind the fake store's row. The same intent then builds the
 * audition screen, whose ringtone button and confirmation dialog must mark that row as a ringtone
 * and make its URI the default ringtone without adding a row.
 */
package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenvavan.R;
import com.fenvavan.util.ReverseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The picker's reverse mode (1004): a ReverseHandler on the picker reverses the picked file, and the
 * audition sets the result as ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseHandlerTest {

    @Test
    public void theReversedSoundOpensInTheAuditionFromTheMediaStore() throws Exception {
        EditScreens.start();
        File ramp = EditScreens.wav(new File(Environment.getExternalStorageDirectory(), "Sounds/ramp.wav"), 1,
                EditScreens.RATE / 2);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        new ReverseHandler(picker).reverse(ramp.getPath(), ramp.getName());
        // reverse returns before its work ends; polling with peek leaves the started intent in
        // place for the get below.
        EditScreens.waitFor(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult audition = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(AuditionActivity.class.getName(), audition.intent.getComponent().getClassName());
        assertEquals(669, audition.requestCode);
        // the media store entry the reversed sound went to (the picker's test reads the reversal)
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1", audition.intent.getStringExtra("_path"));
        // Reversal keeps the byte count: the stored file is exactly as long as the source.
        assertEquals(ramp.length(), new File(EditScreens.MediaStoreFake.rows.get(0)
                .getAsString(MediaStore.MediaColumns.DATA)).length());

        // Set as ringtone marks the reversed file's row and makes it the default ringtone
        shadowOf(picker.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // WRITE_SETTINGS is granted beforehand so the default ringtone can be changed.
        AuditionActivity screen = Robolectric.buildActivity(AuditionActivity.class, audition.intent).setup().get();
        screen.findViewById(R.id.ivRingTone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the ringtone box is ticked before sure, so only the ringtone default is set.
        dialog.findViewById(R.id.cbox_ringtoness).performClick();
        dialog.findViewById(R.id.sure).performClick();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE);
        assertEquals("1", ringtone.getLastPathSegment());
        assertTrue(EditScreens.MediaStoreFake.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // Marking updates the existing row instead of inserting another.
        assertEquals(1, EditScreens.MediaStoreFake.rows.size());
    }
}
