/*
 * Drives AudioExtractionActivity under Robolectric, with videos added to the fake media store and
 * the device's metadata retriever primed for them. Each test calls EditScreens.start, adds videos,
 * opens the screen and waits for its list, then taps rows and the Next button. The ExportRecorder
 * shadow keeps every export the screen requests. The tests read an export's sources and audio
 * settings, render it through the engine, and check what the screen does when the result is
 * refused.
 */
package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Audio extraction as Home's button opens it (SdkEntry.audioExtraction, request code 803).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditScreens.ExportRecorder.class)
public class AudioExtractionActivityTest {

    /**
     * A one-second video with sound in the media store (its sound track is what the engine stand-in
     * reads), and what the device's retriever tells of it.
     */
    private static Uri video(String title) throws Exception {
        // The file holds WAV data written by EditScreens.wav under an .mp4 name; only the media
        // store row and the retriever entries make it a video to the screen.
        File movie = EditScreens.wav(new File(Environment.getExternalStorageDirectory(), "Movies/" + title + ".mp4"), 1,
                EditScreens.RATE);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, movie.getPath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, movie.getName());
        row.put(MediaStore.Video.Media.TITLE, title);
        // 1000 ms agrees with the retriever's duration and with the one second written.
        row.put(MediaStore.Video.Media.DURATION, 1000);
        row.put(MediaStore.Video.Media.RESOLUTION, "320x240");
        row.put(MediaStore.Video.Media.SIZE, movie.length());
        row.put(MediaStore.Video.Media.DATE_MODIFIED, 1);
        // The returned content URI, not the file path, is what the first test finds as the
        // export's music path.
        Uri video = EditScreens.MediaStoreFake.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // Metadata is keyed by the content URI string, so the retriever finds it only when it is
        // given that URI.
        DataSource source = DataSource.toDataSource(video.toString());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return video;
    }

    private static AudioExtractionActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioExtractionActivity.class);
        // setup runs the lifecycle through resume, so the screen's loading begins here.
        AudioExtractionActivity extraction = Robolectric.buildActivity(AudioExtractionActivity.class, intent).setup().get();
        RecyclerView list = extraction.findViewById(R.id.rvVideo);
        // the list comes after the screen's background task
        EditScreens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return extraction;
    }

    /** Row i of the list as it is shown now. */
    private static View row(AudioExtractionActivity extraction, int i) {
        RecyclerView list = extraction.findViewById(R.id.rvVideo);
        // Until it is measured and laid out, the list has no view holders, and
        // findViewHolderForAdapterPosition would return null; 1280 px is tall enough for the few
        // rows here.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void aListedVideoGoesToTheEngineAsSoundAndTheLicenceRefusesTheExport() throws Exception {
        EditScreens.start();
        Uri video = video("clip");
        AudioExtractionActivity extraction = open();
        View item = row(extraction, 0);
        assertEquals("clip.mp4", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // The tap selects the video; Next then starts the export behind a progress dialog.
        item.performClick();
        extraction.findViewById(R.id.cv_next).performClick();
        // The dialog is taken right after the click, while it still shows; the wait ends when the
        // export work closes it.
        Dialog progress = ShadowDialog.getLatestDialog();
        EditScreens.waitFor(() -> !progress.isShowing());

        // the screen handed the SDK the video as a sound source, for a stereo 44.1 kHz file
        EditScreens.Export export = EditScreens.ExportRecorder.exports.get(0);
        assertEquals(1, export.musics.size());
        assertEquals(video.toString(), export.musics.get(0).getMusicPath());
        assertEquals(2, export.config.getAudioNumChannels());
        assertEquals(44100, export.config.getAudioSampleRate());
        // behind the licence check the engine renders the video's sound: a second of it
        int[] sound = EditScreens.samples(EditScreens.render(export));
        // One second at 44100 Hz gives 44100 samples, and the middle sample, away from both ends,
        // must be within 1 of RATE / 2.
        assertEquals(44100, sound.length);
        assertEquals(EditScreens.RATE / 2, sound[sound.length / 2], 1);

        // the licence refused the export: its file is gone and the screen stays, with no result
        assertFalse(new File(export.path).exists());
        assertFalse(extraction.isFinishing());
        assertNull(shadowOf(extraction).getNextStartedActivity());
    }

    @Test
    public void aSearchDropsThePickAndAPickMadeInItStaysWhenTheSearchIsCleared() throws Exception {
        EditScreens.start();
        video("alpha");
        Uri beta = video("beta");
        AudioExtractionActivity extraction = open();
        Toolbar toolbar = extraction.findViewById(R.id.extractionToolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();

        // a pick made before the search is dropped by it: Extract asks for a video
        row(extraction, 1).performClick();
        // setQuery with submit false only changes the text, which the screen filters on as it
        // changes.
        search.setQuery("alp", false);
        extraction.findViewById(R.id.cv_next).performClick();
        // Extract with no pick shows this toast and requests no export.
        assertEquals(extraction.getString(R.string.please_select_a_video), ShadowToast.getTextOfLatestToast());
        assertTrue(EditScreens.ExportRecorder.exports.isEmpty());

        // beta picked among the matches of "bet" is still the pick in the whole list
        search.setQuery("bet", false);
        // Row 0 of the filtered list is beta, the only name matching "bet".
        row(extraction, 0).performClick();
        // Clearing the query brings back the full list, and beta must stay picked in it.
        search.setQuery("", false);
        extraction.findViewById(R.id.cv_next).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        EditScreens.waitFor(() -> !progress.isShowing());
        assertEquals(beta.toString(), EditScreens.ExportRecorder.exports.get(0).musics.get(0).getMusicPath());
    }
}
