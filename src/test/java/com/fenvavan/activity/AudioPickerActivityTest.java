package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvavan.activity.EditScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.fenvavan.R;
import com.fenvavan.entity.Audio;
import com.fenvavan.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

/**
 * The picker as SdkEntry starts it: an Intent with "AUDIO" set to the mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditScreens.ExportRecorder.class)
public class AudioPickerActivityTest {
    private static final int RATE = 8000;
    private Context app;
    private File storage;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        EditScreens.start();
    }

    /** A 16-bit PCM WAV of RATE Hz whose sample of frame f, channel c is value(f, c). */
    private static File wav(File file, int channels, int frames, IntBinaryOperator value) throws IOException {
        EditScreens.wav(file, RATE, channels, frames, value);
        // what the device's player reports of it, for the file browser
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(frames * 1000 / RATE, 0));
        return file;
    }

    /** Channels, rate and samples of a 16-bit PCM WAV the engine wrote. */
    private static int[][] read(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] header = new byte[44];
            in.readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int channels = b.getShort(22);
            int frames = b.getInt(40) / 2 / channels;
            int[][] samples = new int[channels + 1][];
            samples[0] = new int[]{b.getInt(24)};
            for (int c = 1; c <= channels; c++) {
                samples[c] = new int[frames];
            }
            byte[] data = new byte[frames * channels * 2];
            in.readFully(data);
            ByteBuffer d = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            for (int f = 0; f < frames; f++) {
                for (int c = 1; c <= channels; c++) {
                    samples[c][f] = d.getShort();
                }
            }
            return samples;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitEngine() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("engine-export")) {
                thread.join(5000);
            }
        }
        idle();
    }

    /** Two songs in the media store: zulu, then alpha. */
    private void zuluThenAlpha() throws Exception {
        File music = new File(storage, "Music");
        EditScreens.MediaStoreFake.addAudio(wav(new File(music, "zulu.wav"), 1, 800, (f, c) -> 0), 200);
        EditScreens.MediaStoreFake.addAudio(wav(new File(music, "alpha.wav"), 1, 800, (f, c) -> 0), 100);
    }

    private void sortByName() {
        shadowOf(activity).clickMenuItem(R.id.item_sort);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_name).performClick();
    }

    private void start(int mode) {
        Intent intent = new Intent(app, AudioPickerActivity.class).putExtra("AUDIO", mode);
        activity = Robolectric.buildActivity(AudioPickerActivity.class, intent).setup().get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list;
    }

    /** The names the list shows, in order. */
    private List<String> rows(int id) {
        RecyclerView list = list(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            View item = row.findViewById(R.id.rl_audio);
            if (item == null || item.getVisibility() == View.VISIBLE) {
                names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return names;
    }

    private void tap(int id, String name) {
        RecyclerView list = list(id);
        int position = rows(id).indexOf(name);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View item = row.findViewById(R.id.rl_audio);
        (item != null ? item : row).performClick();
        idle();
    }

    private Intent next() {
        click(R.id.fab_next);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private File sound(String name, int channels, IntBinaryOperator value) throws IOException {
        return wav(new File(storage, "Sounds/" + name), channels, RATE / 2, value);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The export the screen asked for: its tracks, output path and audio settings. */
    private EditScreens.Export export(int index) {
        return EditScreens.ExportRecorder.exports.get(index);
    }

    private static List<Music> musics(EditScreens.Export export) {
        return export.musics;
    }

    /** Renders the sources the screen handed VirtualAudio through the engine behind the licence check. */
    private int[][] render(EditScreens.Export export) throws Exception {
        return read(EditScreens.render(export));
    }

    private static boolean named(EditScreens.Export export, String prefix) {
        File file = new File(export.path);
        return file.getParent().equals(FileUtils.getTempPath()) && file.getName().matches(prefix + "_\\d+\\.mp3");
    }

    @Test
    public void file_tab_opens_a_folder_of_wav_files_and_picks_one() throws Exception {
        wav(new File(storage, "Tunes/bravo.wav"), 1, 800, (f, c) -> 0);
        wav(new File(storage, "Tunes/alpha.wav"), 1, 1600, (f, c) -> 0);
        start(910);
        click(R.id.tv_file);
        waitFor(() -> rows(R.id.rlvSdPath).contains("Tunes"));
        tap(R.id.rlvSdPath, "Tunes");
        waitFor(() -> rows(R.id.rlvSdPath).equals(List.of("alpha.wav", "bravo.wav")));
        assertEquals(new File(storage, "Tunes").getPath(), ((TextView) activity.findViewById(R.id.tvPath)).getText().toString());

        tap(R.id.rlvSdPath, "bravo.wav");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_next).getVisibility());
        click(R.id.fab_next);
        assertTrue(activity.isFinishing());
        Audio picked = shadowOf(activity).getResultIntent().getParcelableExtra("PICK_RESULT");
        assertEquals(new File(storage, "Tunes/bravo.wav").getPath(), picked.getUrl());
    }

    @Test
    public void file_tab_searches_by_name_and_sorts_by_name_size_and_date() throws Exception {
        long day = 24 * 3600 * 1000L;
        wav(new File(storage, "Tunes/charlie.wav"), 1, 400, (f, c) -> 0).setLastModified(3 * day);
        wav(new File(storage, "Tunes/alpha.wav"), 1, 1600, (f, c) -> 0).setLastModified(day);
        wav(new File(storage, "Tunes/bravo.wav"), 1, 800, (f, c) -> 0).setLastModified(2 * day);
        start(801);
        click(R.id.tv_file);
        waitFor(() -> rows(R.id.rlvSdPath).contains("Tunes"));
        tap(R.id.rlvSdPath, "Tunes");
        waitFor(() -> rows(R.id.rlvSdPath).size() == 3);

        shadowOf(activity).clickMenuItem(R.id.item_sort);
        View sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sorts.findViewById(R.id.rl_size).performClick();
        waitFor(() -> rows(R.id.rlvSdPath).equals(List.of("charlie.wav", "bravo.wav", "alpha.wav")));
        sorts.findViewById(R.id.rl_date).performClick();
        waitFor(() -> rows(R.id.rlvSdPath).equals(List.of("charlie.wav", "bravo.wav", "alpha.wav")));
        sorts.findViewById(R.id.rl_name).performClick();
        waitFor(() -> rows(R.id.rlvSdPath).equals(List.of("alpha.wav", "bravo.wav", "charlie.wav")));

        Toolbar toolbar = activity.findViewById(R.id.audioToolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        search.setQuery("RAV", false);
        waitFor(() -> rows(R.id.rlvSdPath).equals(List.of("bravo.wav")));
    }

    @Test
    public void recording_and_clip_tabs_list_the_wav_files_of_the_apps_folders() throws Exception {
        sound("memo.wav", 1, (f, c) -> 0);
        wav(new File(storage, "Other/elsewhere.wav"), 1, 800, (f, c) -> 0);
        File audio = new File(FileUtils.getAudioPath());
        EditScreens.MediaStoreFake.addAudio(wav(new File(audio, "older.wav"), 1, 800, (f, c) -> 0), 100);
        EditScreens.MediaStoreFake.addAudio(wav(new File(storage, "Other/elsewhere.wav"), 1, 800, (f, c) -> 0), 300);
        EditScreens.MediaStoreFake.addAudio(wav(new File(audio, "newer.wav"), 1, 800, (f, c) -> 0), 200);
        start(910);

        click(R.id.tv_sound_recording);
        assertEquals(List.of("memo.wav"), rows(R.id.rv_sound_recording));

        click(R.id.tv_clip);
        assertEquals(List.of("newer.wav", "older.wav"), rows(R.id.rvAudio));
        tap(R.id.rvAudio, "older.wav");
        click(R.id.fab_next);
        Audio picked = shadowOf(activity).getResultIntent().getParcelableExtra("PICK_RESULT");
        assertEquals("older.wav", picked.getDisplay_name());
    }

    @Test
    public void media_library_without_media_store_rows_is_empty_and_stays_up() {
        start(801);
        assertEquals(0, list(R.id.rvAudio).getAdapter().getItemCount());
        assertNull(next());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void media_library_search_after_a_sort_shows_the_matching_song() throws Exception {
        zuluThenAlpha();
        start(801);
        assertEquals(List.of("zulu.wav", "alpha.wav"), rows(R.id.rvAudio));
        sortByName();
        assertEquals(List.of("alpha.wav", "zulu.wav"), rows(R.id.rvAudio));

        Toolbar toolbar = activity.findViewById(R.id.audioToolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("zu", false);
        idle();
        assertEquals(List.of("zulu.wav"), rows(R.id.rvAudio));
    }

    @Test
    public void media_library_sort_during_a_search_picks_the_tapped_song() throws Exception {
        zuluThenAlpha();
        start(910);
        Toolbar toolbar = activity.findViewById(R.id.audioToolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("al", false);
        idle();
        sortByName();
        assertEquals(List.of("alpha.wav", "zulu.wav"), rows(R.id.rvAudio));

        tap(R.id.rvAudio, "alpha.wav");
        click(R.id.fab_next);
        Audio picked = shadowOf(activity).getResultIntent().getParcelableExtra("PICK_RESULT");
        assertEquals("alpha.wav", picked.getDisplay_name());
    }

    @Test
    public void media_library_sort_after_a_pick_keeps_the_picked_song() throws Exception {
        zuluThenAlpha();
        start(910);
        tap(R.id.rvAudio, "zulu.wav");
        sortByName();
        assertEquals(List.of("alpha.wav", "zulu.wav"), rows(R.id.rvAudio));

        click(R.id.fab_next);
        Audio picked = shadowOf(activity).getResultIntent().getParcelableExtra("PICK_RESULT");
        assertEquals("zulu.wav", picked.getDisplay_name());
    }

    @Test
    public void each_mode_keeps_its_multi_select_limits() throws Exception {
        for (String name : new String[]{"a.wav", "b.wav", "c.wav", "d.wav"}) {
            sound(name, 1, (f, c) -> 0);
        }
        start(802);
        click(R.id.tv_sound_recording);
        List<String> names = rows(R.id.rv_sound_recording);
        tap(R.id.rv_sound_recording, names.get(0));
        assertNull(next());
        assertEquals(app.getString(R.string.limit_2_music), toast());
        tap(R.id.rv_sound_recording, names.get(2));
        Intent merge = next();
        assertEquals(MergeActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals(List.of(0, 2), merge.getIntegerArrayListExtra("MERGES"));

        start(804);
        click(R.id.tv_sound_recording);
        for (String name : names) {
            tap(R.id.rv_sound_recording, name);
        }
        assertEquals(app.getString(R.string.max_3_sound), toast());
        assertEquals(List.of(0, 1, 2), next().getIntegerArrayListExtra("MIXINGS"));

        start(1002);
        click(R.id.tv_sound_recording);
        for (String name : names) {
            tap(R.id.rv_sound_recording, name);
        }
        assertEquals(app.getString(R.string.max_2_sound), toast());
        click(R.id.fab_next);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llVoiceMerger).getVisibility());
        assertEquals(names.get(0), ((TextView) activity.findViewById(R.id.tvLeftChannel)).getText().toString());
        assertEquals(names.get(1), ((TextView) activity.findViewById(R.id.tvRightChannel)).getText().toString());
    }

    @Test
    public void separation_refuses_a_mono_file() throws Exception {
        sound("mono.wav", 1, (f, c) -> 100);
        start(1001);
        click(R.id.tv_sound_recording);
        tap(R.id.rv_sound_recording, "mono.wav");
        click(R.id.fab_next);
        assertEquals(app.getString(R.string.separate_single_channel), toast());
        assertTrue(EditScreens.ExportRecorder.exports.isEmpty());
    }

    @Test
    public void format_conversion_hands_the_engine_a_stereo_44k_export_of_the_file() throws Exception {
        File song = sound("song.wav", 2, (f, c) -> c == 0 ? 1000 : 2000);
        start(805);
        click(R.id.tv_sound_recording);
        tap(R.id.rv_sound_recording, "song.wav");
        click(R.id.fab_next);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llConversionFormat).getVisibility());
        click(R.id.tvMP3);
        awaitEngine();

        assertEquals(app.getString(R.string.type_mp3) + app.getString(R.string.failed), toast());
        EditScreens.Export export = export(0);
        assertTrue(named(export, "audio_mp3"));
        assertEquals(1, musics(export).size());
        assertEquals(song.getPath(), musics(export).get(0).getMusicPath());
        int[][] out = render(export);
        assertEquals(44100, out[0][0]);
        assertEquals(3, out.length);
        assertEquals(1000, out[1][out[1].length / 2]);
        assertEquals(2000, out[2][out[2].length / 2]);
    }

    @Test
    public void conversion_of_a_library_song_opens_beside_a_song_without_a_name() throws Exception {
        File music = new File(storage, "Music");
        EditScreens.MediaStoreFake.addAudio(wav(new File(music, "nameless.wav"), 1, 800, (f, c) -> 0), 100);
        EditScreens.MediaStoreFake.rows.get(0).putNull(MediaStore.Audio.Media.DISPLAY_NAME);
        File song = wav(new File(music, "song.wav"), 1, 800, (f, c) -> 0);
        EditScreens.MediaStoreFake.addAudio(song, 200);
        Intent intent = new Intent(app, AudioPickerActivity.class).putExtra("AUDIO", 8005)
                .putExtra("ZHUANHUAN", EditScreens.audio(song, 100));
        activity = Robolectric.buildActivity(AudioPickerActivity.class, intent).setup().get();
        idle();
        // the song comes picked: Next opens the formats
        click(R.id.fab_next);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llConversionFormat).getVisibility());
    }

    @Test
    public void stereo_separation_hands_the_engine_the_right_channel_alone() throws Exception {
        File song = sound("song.wav", 2, (f, c) -> c == 0 ? 1000 : -2000);
        start(1001);
        click(R.id.tv_sound_recording);
        tap(R.id.rv_sound_recording, "song.wav");
        click(R.id.fab_next);
        awaitEngine();

        assertEquals(app.getString(R.string.stereo_separation) + app.getString(R.string.failed), toast());
        EditScreens.Export export = export(0);
        assertTrue(named(export, "audio_R"));
        assertEquals(song.getPath(), musics(export).get(0).getMusicPath());
        int[][] out = render(export);
        assertEquals(2, out.length);
        assertEquals(-2000, out[1][out[1].length / 2]);
    }

    @Test
    public void stereo_synthesis_places_each_mono_file_on_its_side_on_every_run() throws Exception {
        sound("low.wav", 1, (f, c) -> 1000);
        sound("high.wav", 1, (f, c) -> 3000);
        start(1002);
        click(R.id.tv_sound_recording);
        tap(R.id.rv_sound_recording, "low.wav");
        tap(R.id.rv_sound_recording, "high.wav");
        click(R.id.fab_next);
        click(R.id.llSwitch);
        assertEquals("high.wav", ((TextView) activity.findViewById(R.id.tvLeftChannel)).getText().toString());
        click(R.id.llDetermine);
        awaitEngine();
        click(R.id.llDetermine);
        awaitEngine();

        assertEquals(app.getString(R.string.stereo_synthesis) + app.getString(R.string.failed), toast());
        assertEquals(2, EditScreens.ExportRecorder.exports.size());
        EditScreens.Export export = export(1);
        assertTrue(named(export, "audio_LRmerge"));
        assertEquals(2, musics(export).size());
        int[][] out = render(export);
        assertEquals(3, out.length);
        assertEquals(1500, out[1][out[1].length / 2]);
        assertEquals(500, out[2][out[2].length / 2]);
    }

    @Test
    public void reverse_hands_the_engine_a_reverse_export_into_the_media_store() throws Exception {
        sound("ramp.wav", 1, (f, c) -> f);
        start(1004);
        click(R.id.tv_sound_recording);
        tap(R.id.rv_sound_recording, "ramp.wav");
        click(R.id.fab_next);
        awaitEngine();

        int[][] out = read(new File(EditScreens.MediaStoreFake.rows.get(0).getAsString(MediaStore.MediaColumns.DATA)));
        assertEquals(RATE / 2, out[1].length);
        assertEquals(RATE / 2 - 1, out[1][0]);
        assertEquals(0, out[1][RATE / 2 - 1]);
        assertEquals(Integer.valueOf(0), EditScreens.MediaStoreFake.rows.get(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
    }

    @Test
    public void effects_mode_opens_the_effects_screen_on_the_file() throws Exception {
        File song = sound("song.wav", 1, (f, c) -> 0);
        start(1005);
        click(R.id.tv_sound_recording);
        tap(R.id.rv_sound_recording, "song.wav");
        click(R.id.fab_next);
        Intent effects = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicEffectActivity.class.getName(), effects.getComponent().getClassName());
        assertEquals(song.getPath(), effects.getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }
}
