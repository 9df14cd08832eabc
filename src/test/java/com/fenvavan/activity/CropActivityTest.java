package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvavan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The crop screen as the picker opens it (801, "CROP"): waveform, preview, range, volume, speed
 * and fades, and the export the licence check refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditScreens.ExportRecorder.class)
public class CropActivityTest {
    private static final int RATE = EditScreens.RATE;

    private static void click(CropActivity crop, int id) {
        crop.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickFade(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private static String text(CropActivity crop, int id) {
        return ((TextView) crop.findViewById(id)).getText().toString();
    }

    @Test
    public void crop_exports_the_chosen_range_with_its_volume_speed_and_fades() throws Exception {
        Context app = EditScreens.start();
        // ten seconds whose sample is its time in ms, silent in the last second
        File song = EditScreens.wav(new File(Environment.getExternalStorageDirectory(), "Sounds/song.wav"), RATE, 1,
                10 * RATE, (f, c) -> f < 9 * RATE ? f * 1000 / RATE : 0);
        Intent intent = new Intent(app, CropActivity.class).putExtra("CROP", EditScreens.audio(song, 10000));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        List<Float> wave = ReflectionHelpers.getField(crop.findViewById(R.id.clipsFrameLayout), "mWavePoints");
        EditScreens.waitFor(() -> !wave.isEmpty());
        assertEquals(100, wave.size());
        assertTrue(wave.get(10) < wave.get(80));
        assertEquals(0, wave.get(95), 0);
        assertEquals("0:10", text(crop, R.id.tvTotalTime));

        click(crop, R.id.ivPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", text(crop, R.id.tvPlayTime));
        click(crop, R.id.ivPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", text(crop, R.id.tvPlayTime));

        // twice the speed: the track shows 5 s long, of which 1 s to 4 s are kept
        SeekBar speed = crop.findViewById(R.id.seekbarSpeed);
        speed.setProgress(10000);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        click(crop, R.id.ivAddStartTime);
        click(crop, R.id.ivReduceEndTime);
        assertEquals("0:03", text(crop, R.id.tvSelectTime));
        ((SeekBar) crop.findViewById(R.id.seebarVolume)).setProgress(2500);
        click(crop, R.id.switchFadeIn);
        pickFade(R.id.llFade1s);
        click(crop, R.id.switchFadeOut);
        pickFade(R.id.llFade1s);
        EditScreens.export(crop.findViewById(R.id.tvCropAudio));

        assertEquals(app.getString(R.string.crop) + app.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        EditScreens.Export export = EditScreens.ExportRecorder.exports.get(0);
        assertEquals(1, export.sources.size());
        int[] out = EditScreens.samples(EditScreens.render(export));
        // source 2 s to 8 s at twice the speed and half the volume, fading in and out over 1 s
        assertEquals(3 * 44100, out.length);
        assertEquals(0, out[0]);
        assertEquals(750, out[44100 / 2], 3);
        assertEquals(2500, out[3 * 44100 / 2], 3);
        assertEquals(1750, out[5 * 44100 / 2], 3);
    }

    @Test
    public void delete_from_the_start_exports_only_the_rest() throws Exception {
        Context app = EditScreens.start();
        File song = EditScreens.wav(new File(Environment.getExternalStorageDirectory(), "Sounds/song.wav"), RATE, 1,
                10 * RATE, (f, c) -> 1000);
        Intent intent = new Intent(app, CropActivity.class).putExtra("CROP", EditScreens.audio(song, 10000));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the end moved from 0:10 back to 0:03, and 0 s to 3 s deleted: the last 7 s are exported, once
        for (int i = 0; i < 7; i++) {
            click(crop, R.id.ivReduceEndTime);
        }
        EditScreens.export(crop.findViewById(R.id.tvDeleteAudio));

        assertEquals(1, EditScreens.ExportRecorder.exports.size());
        assertEquals(7 * 44100, EditScreens.samples(EditScreens.render(EditScreens.ExportRecorder.exports.get(0))).length);
    }
}
