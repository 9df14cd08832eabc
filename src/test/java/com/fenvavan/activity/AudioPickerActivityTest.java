package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.media3.AudioObjectFactory;

import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

/**
 * The picker as SdkEntry starts it: an Intent with "AUDIO" set to the mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioPickerActivityTest.ExportRecorder.class)
public class AudioPickerActivityTest {
    private static final int RATE = 8000;
    private Context app;
    private File storage;
    private Activity activity;

    /** Records each export the screen asks of VirtualAudio, then lets it run. */
    @Implements(value = VirtualAudio.class, isInAndroidSdk = false)
    public static class ExportRecorder {
        static final List<Object[]> exports = new ArrayList<>();
        @RealObject
        private VirtualAudio real;

        @Implementation
        protected VirtualAudio export(Context context, String path, AudioConfig config, ExportListener listener) {
            // the tracks as they are now: the screen resets its VirtualAudio when the export ends
            exports.add(new Object[]{new ArrayList<>((List<?>) ReflectionHelpers.getField(real, "musicList")), path, config});
            return Reflector.reflector(Real.class, real).export(context, path, config, listener);
        }

        @ForType(VirtualAudio.class)
        interface Real {
            @Direct
            VirtualAudio export(Context context, String path, AudioConfig config, ExportListener listener);
        }
    }

    /** The device's media store, which the host lacks: the rows a test adds, and a file for each inserted row. */
    public static class MediaStoreProvider extends ContentProvider {
        static final String[] COLUMNS = {"", MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED};
        static final List<Object[]> rows = new ArrayList<>();
        static final List<File> files = new ArrayList<>();
        static final List<ContentValues> updates = new ArrayList<>();

        /** A row for an existing file; the audio's id column stands under the name the code reads. */
        static void add(File file, long modifiedSeconds) {
            rows.add(new Object[]{rows.size() + 1, file.getPath(), 1000, file.getName(), null, null,
                    file.getName(), null, file.length(), modifiedSeconds});
            files.add(file);
            register(rows.size());
        }

        private static void register(int id) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            File file = files.get(id - 1);
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            resolver.registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new Object[COLUMNS.length]);
            files.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + rows.size()));
            register(rows.size());
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updates.add(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        ExportRecorder.exports.clear();
        MediaStoreProvider.rows.clear();
        MediaStoreProvider.files.clear();
        MediaStoreProvider.updates.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the device's H.264 encoder, which the SDK's video settings look up
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{baseline})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // as the app starts the SDK (AppImpI through SdkEntry)
        CoreHelper.initialize(app, new File(app.getExternalFilesDir(null), "audio").getPath(), "YOUR_APP_KEY", null,
                "YOUR_LICENSE_KEY", false);
    }

    /** A 16-bit PCM WAV of RATE Hz whose sample of frame f, channel c is value(f, c). */
    private static File wav(File file, int channels, int frames, IntBinaryOperator value) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes()).putInt(36 + frames * channels * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) channels).putInt(RATE)
                .putInt(RATE * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * channels * 2);
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < channels; c++) {
                data.putShort((short) value.applyAsInt(f, c));
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.array());
        }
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

    /** Lets the background work (file listing, engine export) end, handling what it posts meanwhile. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void awaitEngine() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("engine-export")) {
                thread.join(5000);
            }
        }
        idle();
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
    private Object[] export(int index) {
        return ExportRecorder.exports.get(index);
    }

    @SuppressWarnings("unchecked")
    private static List<Music> musics(Object[] export) {
        return (List<Music>) export[0];
    }

    /**
     * Renders the sources the screen handed VirtualAudio, with its audio settings, through the
     * engine behind the licence check, as VirtualAudio.export does.
     */
    private int[][] render(Object[] export) throws Exception {
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        for (Music music : musics(export)) {
            editor.addDataSource(AudioObjectFactory.createAudioObject(music));
        }
        File out = new File(app.getCacheDir(), "rendered.wav");
        final int[] result = {1};
        editor.export(out.getPath(), null, null, ((AudioConfig) export[2]).getAudioConfiguration(), false,
                new EnhanceVideoEditor.ExportListener2() {
                    @Override
                    public void onExportStart(EnhanceVideoEditor e) {
                    }

                    @Override
                    public void onExportDone(EnhanceVideoEditor e, int code) {
                        result[0] = code;
                    }

                    @Override
                    public void onExportProgress(EnhanceVideoEditor e, int current, int total) {
                    }
                });
        waitFor(() -> result[0] != 1);
        assertEquals(0, result[0]);
        return read(out);
    }

    private static boolean named(Object[] export, String prefix) {
        File file = new File((String) export[1]);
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
        MediaStoreProvider.add(wav(new File(audio, "older.wav"), 1, 800, (f, c) -> 0), 100);
        MediaStoreProvider.add(wav(new File(storage, "Other/elsewhere.wav"), 1, 800, (f, c) -> 0), 300);
        MediaStoreProvider.add(wav(new File(audio, "newer.wav"), 1, 800, (f, c) -> 0), 200);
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
        File music = new File(storage, "Music");
        MediaStoreProvider.add(wav(new File(music, "zulu.wav"), 1, 800, (f, c) -> 0), 200);
        MediaStoreProvider.add(wav(new File(music, "alpha.wav"), 1, 800, (f, c) -> 0), 100);
        start(801);
        assertEquals(List.of("zulu.wav", "alpha.wav"), rows(R.id.rvAudio));
        shadowOf(activity).clickMenuItem(R.id.item_sort);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_name).performClick();
        assertEquals(List.of("alpha.wav", "zulu.wav"), rows(R.id.rvAudio));

        Toolbar toolbar = activity.findViewById(R.id.audioToolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("zu", false);
        idle();
        assertEquals(List.of("zulu.wav"), rows(R.id.rvAudio));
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
        assertTrue(ExportRecorder.exports.isEmpty());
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
        Object[] export = export(0);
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
    public void stereo_separation_hands_the_engine_the_right_channel_alone() throws Exception {
        File song = sound("song.wav", 2, (f, c) -> c == 0 ? 1000 : -2000);
        start(1001);
        click(R.id.tv_sound_recording);
        tap(R.id.rv_sound_recording, "song.wav");
        click(R.id.fab_next);
        awaitEngine();

        assertEquals(app.getString(R.string.stereo_separation) + app.getString(R.string.failed), toast());
        Object[] export = export(0);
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
        assertEquals(2, ExportRecorder.exports.size());
        Object[] export = export(1);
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

        int[][] out = read(MediaStoreProvider.files.get(0));
        assertEquals(RATE / 2, out[1].length);
        assertEquals(RATE / 2 - 1, out[1][0]);
        assertEquals(0, out[1][RATE / 2 - 1]);
        assertEquals(Integer.valueOf(0), MediaStoreProvider.updates.get(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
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
