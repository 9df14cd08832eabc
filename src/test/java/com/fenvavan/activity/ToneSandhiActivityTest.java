/*
 * Opens ToneSandhiActivity with a three-second generated WAV of constant samples, raises speed and
 * tone with their buttons, and checks the labels. It then exports and inspects the first recorded
 * music and source, and the rendered length. The click helper idles the main looper after every
 * tap, so each change is applied before the next tap or assertion.
 */
package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.models.MusicFilterType;
import com.fenvavan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The speed and tone screen as the picker opens it (808, "TONESANDHI"), and the export the licence
 * check refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditScreens.ExportRecorder.class)
public class ToneSandhiActivityTest {
    private static void click(ToneSandhiActivity tone, int id) {
        tone.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speed_and_tone_reach_the_engine_as_speed_and_the_custom_filter() throws Exception {
        Context app = EditScreens.start();
        File song = EditScreens.wav(new File(Environment.getExternalStorageDirectory(), "Sounds/song.wav"),
                EditScreens.RATE, 1, 3 * EditScreens.RATE, (f, c) -> 1000);
        Intent intent = new Intent(app, ToneSandhiActivity.class).putExtra("TONESANDHI", EditScreens.audio(song, 3000));
        ToneSandhiActivity tone = Robolectric.buildActivity(ToneSandhiActivity.class, intent).setup().get();
        // Five speed taps must end at x1.5, and the two tone taps at +0.2.
        for (int i = 0; i < 5; i++) {
            click(tone, R.id.ivAddSonicSpeed);
        }
        click(tone, R.id.ivAddTone);
        click(tone, R.id.ivAddTone);
        assertEquals("x1.5", ((TextView) tone.findViewById(R.id.tvSonicSpeed)).getText().toString());
        assertEquals("+0.2", ((TextView) tone.findViewById(R.id.tvTone)).getText().toString());
        // The export is refused, yet the recorder still holds what was sent to the engine.
        EditScreens.export(tone.findViewById(R.id.tvPreservation));

        assertEquals(app.getString(R.string.audio_increase_decrease) + app.getString(R.string.failed),
                ShadowToast.getTextOfLatestToast());
        EditScreens.Export export = EditScreens.ExportRecorder.exports.get(0);
        Music music = export.musics.get(0);
        assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM, music.getFilterParams().getFilterType());
        // The +0.2 shown on screen is expected as the custom filter value 0.6.
        assertEquals(0.6f, music.getFilterParams().getFilterValue(), 1e-6);
        AudioObject source = export.sources.get(0);
        // the filter's type goes beside its shape; the speed shortens the sound
        assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal(), source.getFilterType());
        // The 0.011 tolerance accepts a speed slightly off 1.5.
        assertEquals(1.5f, source.getSpeed(), 0.011);
        // 3 s played at 1.5 times speed lasts 2 s, or 88200 samples, accepted within 882 (1/50 s).
        assertEquals(2 * 44100, EditScreens.samples(EditScreens.render(export)).length, 44100 / 50);
    }
}
