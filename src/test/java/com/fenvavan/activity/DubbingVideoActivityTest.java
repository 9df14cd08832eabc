package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fenvavan.activity.EditScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;
import com.fenvavan.R;
import com.fenvavan.entity.Audio;
import com.fenvavan.entity.Video;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Video dubbing as it is reached, by intent: PickVideoActivity lists the media store's videos and
 * opens DubbingVideoActivity, which plays the video, takes an audio from the picker's pick mode
 * (910) and exports it at the size chosen. The "video" is a WAV (the engine stand-in renders its
 * sound only) that the device's media retriever describes as a 1280x720 video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DubbingVideoActivityTest.ExportRecorder.class)
public class DubbingVideoActivityTest {
    private static final int RATE = 1000;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context app;
    private Uri videoUri;
    private File music;

    /** Records each export the screen asks of VirtualVideo, then lets it run. */
    @Implements(value = VirtualVideo.class, isInAndroidSdk = false)
    public static class ExportRecorder {
        static final List<Object[]> exports = new ArrayList<>();
        @RealObject
        private VirtualVideo real;

        @Implementation
        protected VirtualVideo export(Context context, String path, VideoConfig config, ExportListener listener) {
            exports.add(new Object[]{real, config});
            return Reflector.reflector(Real.class, real).export(context, path, config, listener);
        }

        @ForType(VirtualVideo.class)
        interface Real {
            @Direct
            VirtualVideo export(Context context, String path, VideoConfig config, ExportListener listener);
        }
    }

    /** The device's media store, which the host lacks: one video, the rows inserted and those deleted. */
    public static class MediaStoreProvider extends ContentProvider {
        static File video;
        static final List<ContentValues> inserted = new ArrayList<>();
        static final List<Uri> deleted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED});
            cursor.addRow(new Object[]{7, video.getPath(), video.getName(), 4000, "1280x720", video.length(), 0});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, 100 + inserted.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted.add(uri);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a 4 s video whose sound stands at 1000, in the media store as item 7
        File video = wav("clip.mp4", 4000, 1000);
        MediaStoreProvider.video = video;
        MediaStoreProvider.inserted.clear();
        MediaStoreProvider.deleted.clear();
        ExportRecorder.exports.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(videoUri, () -> {
            try {
                return new FileInputStream(video);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        DataSource source = DataSource.toDataSource(app, videoUri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // a 2 s song at 500
        music = wav("song.wav", 2000, 500);
    }

    /** A mono 16-bit PCM WAV of RATE Hz whose samples all hold value. */
    private File wav(String name, int frames, int value) throws IOException {
        return EditScreens.wav(new File(tmp.getRoot(), name), RATE, 1, frames, (f, c) -> value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dubbing screen on the video, as the video list opens it. */
    private DubbingVideoActivity dubbing() {
        Video video = new Video(7, videoUri.toString(), "clip.mp4", "1280x720", 8044, 0, 4000, null, "00:04");
        DubbingVideoActivity activity = Robolectric.buildActivity(DubbingVideoActivity.class,
                DubbingVideoActivity.getIntent(app, video)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks the song through the picker's pick mode, which returns it as "PICK_RESULT". */
    private void pickSong(DubbingVideoActivity activity) {
        activity.findViewById(R.id.tv_pick_audio).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(910, picker.intent.getIntExtra("AUDIO", 0));
        Audio song = new Audio(3, "song", null, null, music.getPath(), "song.wav", null, "00:02", music.length(),
                null, 2000, false, 0);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("PICK_RESULT", song));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Next, then a size of the dialog; returns the VirtualVideo the screen exported and its settings. */
    private Object[] export(DubbingVideoActivity activity, int size) throws InterruptedException {
        activity.findViewById(R.id.tv_next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(size).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, ExportRecorder.exports.size());
        return ExportRecorder.exports.get(0);
    }

    /**
     * Runs the export the licence refused from behind the check (VirtualVideo's own export of the
     * built timeline to the engine) and returns the samples the engine wrote.
     */
    private short[] renderBehindTheLicence(Object[] export) throws Exception {
        Method run = VirtualVideo.class.getDeclaredMethod("exportWithConfig", String.class, VideoConfig.class,
                ExportListener.class);
        run.setAccessible(true);
        File out = new File(tmp.getRoot(), "dubbed.mp4");
        final List<Integer> end = new ArrayList<>();
        run.invoke(export[0], out.getPath(), export[1], new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                end.add(result);
            }
        });
        waitFor(() -> !end.isEmpty());
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[(data.limit() - 44) / 2];
        data.position(44);
        data.asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void theVideoListShowsTheMediaStoresVideoAndOpensDubbingWithIt() throws Exception {
        PickVideoActivity activity = Robolectric.buildActivity(PickVideoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvVideo);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("clip.mp4", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());

        row.itemView.performClick();
        activity.findViewById(R.id.cv_next).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DubbingVideoActivity.class.getName(), next.intent.getComponent().getClassName());
        Video video = next.intent.getParcelableExtra(DubbingVideoActivity.EXTRA_VIDEO);
        assertEquals(videoUri.toString(), video.getPath());

        // the dubbing screen plays the chosen video
        DubbingVideoActivity dubbing = Robolectric.buildActivity(DubbingVideoActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("clip.mp4", text(dubbing, R.id.tv_name));
        assertEquals("0:04", text(dubbing, R.id.tvTotalTime));
    }

    @Test
    public void thePickedSongJoinsTheOriginalSoundAndTheExportAt720pIsRefused() throws Exception {
        DubbingVideoActivity activity = dubbing();
        pickSong(activity);
        assertEquals("song.wav", text(activity, R.id.tv_selected_audio));

        Object[] export = export(activity, R.id.tv720p);
        // the licence refuses: the user is told, and the pending gallery row is removed
        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MediaStoreProvider.inserted.size());
        assertEquals(1, MediaStoreProvider.deleted.size());
        // 720 is the short side; the long side follows the video's 16:9
        VideoConfig config = (VideoConfig) export[1];
        assertEquals(720, config.getVideoWidth());
        assertEquals(1280f / 720, config.getAspectRatio(), 1e-3);
        assertEquals(4000000, config.getVideoEncodingBitRate());

        short[] samples = renderBehindTheLicence(export);
        assertEquals(1280, config.getVideoWidth());
        assertEquals(720, config.getVideoHeight());
        // the video's sound with the song over its first two seconds
        assertEquals(4 * RATE, samples.length);
        assertEquals(1500, samples[RATE]);
        assertEquals(1000, samples[3 * RATE]);
    }

    @Test
    public void withoutTheOriginalSoundTheSongReplacesItAt1080p() throws Exception {
        DubbingVideoActivity activity = dubbing();
        ((Switch) activity.findViewById(R.id.switch_use_origin)).setChecked(false);
        pickSong(activity);

        Object[] export = export(activity, R.id.tv1080p);
        VideoConfig config = (VideoConfig) export[1];
        assertEquals(1080, config.getVideoWidth());
        assertEquals(6000000, config.getVideoEncodingBitRate());
        short[] samples = renderBehindTheLicence(export);
        assertEquals(1920, config.getVideoWidth());
        assertEquals(500, samples[RATE]);
        assertEquals(0, samples[3 * RATE]);
    }

    @Test
    public void nextWithoutASongAsksForOne() {
        DubbingVideoActivity activity = dubbing();
        activity.findViewById(R.id.tv_next).performClick();
        assertEquals(app.getString(R.string.please_select_an_audio), ShadowToast.getTextOfLatestToast());
        assertTrue(ExportRecorder.exports.isEmpty());
    }
}
