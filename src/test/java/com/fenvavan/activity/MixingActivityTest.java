/*
 * Opens MixingActivity with three generated mono WAV files of one, two and three seconds, all with
 * samples of 1000, and sets each track's vertical slider. It then exports through tvMixing and
 * renders the recorded export back to samples. Each half-second probe falls where a different set
 * of tracks is still playing, so the sum at that point shows which volume each track received and
 * where it started.
 */
package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.SeekBar;

import com.fenvavan.R;
import com.fenvavan.entity.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mixing screen as the picker opens it (804, "MIXING" and "MIXINGS"): up to three tracks from
 * 0 at their sliders' volumes, and the export the licence check refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditScreens.ExportRecorder.class)
public class MixingActivityTest {
    private static final int RATE = EditScreens.RATE;

    private static Audio song(String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Sounds/" + name);
        // With every sample at 1000 and a duration of seconds * 1000 ms, a track at volume v adds
        // 1000 * v to the mix for as long as it lasts.
        return EditScreens.audio(EditScreens.wav(file, RATE, 1, seconds * RATE, (f, c) -> 1000), seconds * 1000);
    }

    @Test
    public void mixing_starts_every_track_at_zero_at_its_sliders_volume() throws Exception {
        Context app = EditScreens.start();
        ArrayList<Audio> songs = new ArrayList<>(List.of(song("one.wav", 1), song("two.wav", 2), song("three.wav", 3)));
        Intent intent = new Intent(app, MixingActivity.class).putExtra("MIXING", songs)
                .putIntegerArrayListExtra("MIXINGS", new ArrayList<>(List.of(0, 1, 2)));
        MixingActivity mixing = Robolectric.buildActivity(MixingActivity.class, intent).setup().get();
        ((SeekBar) mixing.findViewById(R.id.vertixalSeekBar1)).setProgress(20);
        ((SeekBar) mixing.findViewById(R.id.vertixalSeekBar2)).setProgress(40);
        ((SeekBar) mixing.findViewById(R.id.vertixalSeekBar3)).setProgress(80);
        // Slider progress of 20, 40 and 80 must scale the tracks by 0.2, 0.4 and 0.8, as the
        // probes below show.
        EditScreens.export(mixing.findViewById(R.id.tvMixing));

        assertEquals(app.getString(R.string.mix_dialog_title) + app.getString(R.string.failed),
                ShadowToast.getTextOfLatestToast());
        int[] out = EditScreens.samples(EditScreens.render(EditScreens.ExportRecorder.exports.get(0)));
        // The mix lasts as long as the longest track, 3 s.
        assertEquals(3 * 44100, out.length);
        // At 0.5 s all three tracks play: 200 + 400 + 800 = 1400. At 1.5 s one.wav has ended: 400
        // + 800 = 1200. At 2.5 s only three.wav remains: 800. So every track starts at 0 and the
        // tracks are summed unscaled.
        assertEquals(1400, out[44100 / 2]);
        assertEquals(1200, out[3 * 44100 / 2]);
        assertEquals(800, out[5 * 44100 / 2]);
    }
}
