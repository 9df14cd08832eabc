package com.fenvavan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvavan.R;
import com.fenvavan.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The audition screen as every export opens it: AuditionActivity.gotoPlay with the result's path.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditionActivityTest {
    private Context app;
    private File result;
    private AuditionActivity audition;

    @Before
    public void setUp() throws Exception {
        app = EditScreens.start();
        // a finished export, two seconds long, where the edit screens leave it
        result = EditScreens.wav(new File(FileUtils.getTempPath(), "audio_crop_1.wav"), 1, 2 * EditScreens.RATE);
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        AuditionActivity.gotoPlay(editor, result.getPath(), 669);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        audition = Robolectric.buildActivity(AuditionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) audition.findViewById(id)).getText().toString();
    }

    @Test
    public void theResultPlaysIsSharedAndIsSavedInTheAppsFolder() throws Exception {
        assertEquals("0:02", text(R.id.tvTotalTime));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("0:01", text(R.id.tvPlayTime));
        assertEquals(5000, ((SeekBar) audition.findViewById(R.id.seekbarPlayTime)).getProgress());

        audition.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(audition).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenvavan.fileprovider", shared.getAuthority());
        assertEquals(result.getName(), shared.getLastPathSegment());

        audition.findViewById(R.id.tvPreservation).performClick();
        assertTrue(audition.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(audition).getResultCode());
        Uri saved = Uri.parse(shadowOf(audition).getResultIntent().getStringExtra("edit_result"));
        File inFolder = new File(FileUtils.getAudioPath(), result.getName());
        assertArrayEquals(Files.readAllBytes(result.toPath()), Files.readAllBytes(inFolder.toPath()));
        try (InputStream in = app.getContentResolver().openInputStream(saved)) {
            assertArrayEquals(Files.readAllBytes(result.toPath()), in.readAllBytes());
        }
    }
}
