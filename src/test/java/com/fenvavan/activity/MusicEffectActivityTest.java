/*
 * Follows the picker's route into MusicEffectActivity: a bare Activity acts as the caller,
 * onMusicEffect starts the effects screen with the picked path, and the captured intent builds
 * that screen. The test picks a filter row, a chorus radio button and surround, saves, and waits
 * for the progress dialog to close. It then reads what the recorder shadow captured: the single
 * music's path and AudioFilterParams, the export target, and the fake media store's row. After the
 * test, the directory tree created under the content URI's path in the working directory is
 * deleted.
 */
package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.AudioFilterParams;
import com.fenvavan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The effects screen as the picker opens it in its effects mode (1005): onMusicEffect with the
 * picked file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditScreens.ExportRecorder.class)
public class MusicEffectActivityTest {

    /** VirtualAudio makes the parent folders of the path it exports to, here of the content URI. */
    @After
    public void removeTheFoldersMadeForTheUri() throws IOException {
        // The exists check avoids Files.walk throwing when no such folder was made. Reverse order
        // deletes children before their parents, since File.delete does not remove a non-empty
        // directory.
        try (Stream<Path> made = Files.exists(Path.of("content:")) ? Files.walk(Path.of("content:")) : Stream.empty()) {
            made.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    @Test
    public void theChosenFilterChorusAndSurroundGoToTheEngineAndTheLicenceRefusesTheExport() throws Exception {
        EditScreens.start();
        File song = EditScreens.wav(new File(Environment.getExternalStorageDirectory(), "Music/song.wav"), 1,
                EditScreens.RATE);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        MusicEffectActivity.onMusicEffect(picker, song.getPath());
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // Building the screen from the started intent gives it exactly the extras onMusicEffect
        // set.
        MusicEffectActivity effects = Robolectric.buildActivity(MusicEffectActivity.class, intent).setup().get();
        // Idling runs work the screen posted during setup before the list is used.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = effects.findViewById(R.id.rvEffect);
        // A wide layout makes sure position 1 is laid out and has a holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        // the second filter of the list: the boy's voice
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        effects.findViewById(R.id.rbHcThree).performClick();
        effects.findViewById(R.id.cbSurround).performClick();
        // Advancing the clock 100 ms lets work these clicks delayed on the main thread run before
        // saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        effects.findViewById(R.id.tvPreservation).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Saving ends asynchronously; waitFor polls until the progress dialog closes.
        EditScreens.waitFor(() -> !progress.isShowing());

        EditScreens.Export export = EditScreens.ExportRecorder.exports.get(0);
        assertEquals(1, export.musics.size());
        assertEquals(song.getPath(), export.musics.get(0).getMusicPath());
        AudioFilterParams filter = export.musics.get(0).getFilterParams();
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, filter.getFilterType());
        // The boy filter's type and the third chorus button's FFmpeg string arrive together in one
        // AudioFilterParams.
        assertEquals("chorus=0.6:0.9:50|60:0.4|0.32:0.25|0.4:2|1.3", filter.getFFmpegFilter());
        // Ticking cbSurround sets the apulsator level to 10.
        assertEquals(10, filter.getApulsatorDB(), 0);
        // the export went to a pending media store entry, which the refused export removes
        assertTrue(export.path.startsWith("content://media/"));
        // Row 0 holds no values once the export has been refused.
        assertEquals(0, EditScreens.MediaStoreFake.rows.get(0).size());
        // After the refusal the screen stays open: it is not finishing and has started nothing.
        assertFalse(effects.isFinishing());
        assertNull(shadowOf(effects).getNextStartedActivity());
    }
}
