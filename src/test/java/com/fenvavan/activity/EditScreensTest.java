package com.fenvavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MusicFilterType;
import com.fenvavan.R;
import com.fenvavan.data.SDMusicData;
import com.fenvavan.entity.Audio;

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
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntUnaryOperator;

/**
 * The edit screens as the picker starts them (801 crop, 802 merge, 804 mixing, 808 tone sandhi),
 * on WAV files: what each export hands the engine, rendered behind the licence check, and the
 * failure the user sees when the check refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditScreensTest.ExportRecorder.class)
public class EditScreensTest {
    private static final int RATE = 8000;
    private Context app;

    /** Keeps what each export hands the engine: the tracks and copies of their engine objects. */
    @Implements(value = VirtualAudio.class, isInAndroidSdk = false)
    public static class ExportRecorder {
        static final List<List<Music>> musics = new ArrayList<>();
        static final List<List<AudioObject>> sources = new ArrayList<>();
        @RealObject
        private VirtualAudio real;

        @Implementation
        protected VirtualAudio export(Context context, String path, AudioConfig config, ExportListener listener) {
            musics.add(new ArrayList<>(ReflectionHelpers.<List<Music>>getField(real, "musicList")));
            List<AudioObject> copies = new ArrayList<>();
            for (Object audio : ReflectionHelpers.<List<?>>getField(real, "musicAudios")) {
                copies.add((AudioObject) ((AudioObject) audio).clone());
            }
            sources.add(copies);
            return Reflector.reflector(Real.class, real).export(context, path, config, listener);
        }

        @ForType(VirtualAudio.class)
        interface Real {
            @Direct
            VirtualAudio export(Context context, String path, AudioConfig config, ExportListener listener);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ExportRecorder.musics.clear();
        ExportRecorder.sources.clear();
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
        // as the app starts the SDK, and as the picker sets up the folders before it opens a screen
        CoreHelper.initialize(app, new File(app.getExternalFilesDir(null), "audio").getPath(), "YOUR_APP_KEY", null,
                "YOUR_LICENSE_KEY", false);
        SDMusicData.getInstance().initilize(app);
    }

    /** A mono 16-bit PCM WAV of RATE Hz whose frame f is value(f), as the picker lists it. */
    private Audio wav(String name, double seconds, IntUnaryOperator value) throws IOException {
        int frames = (int) (seconds * RATE);
        ByteBuffer data = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(frames * 2);
        for (int f = 0; f < frames; f++) {
            data.putShort((short) value.applyAsInt(f));
        }
        File file = new File(app.getExternalFilesDir(null), "Sounds/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.array());
        }
        // what the device's player reports of it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(frames * 1000 / RATE, 0));
        return new Audio(0, name, null, null, file.getPath(), name, null, null, file.length(), null,
                frames * 1000L / RATE, false, file.lastModified());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the engine's export thread end and the main looper hand on its events. */
    private static void awaitEngine() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("engine-export")) {
                thread.join(5000);
            }
        }
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Starts an export and lets the engine end before the screen hears of its start, so that the
     * refusal comes before the first progress tick.
     */
    private static void export(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        awaitEngine();
    }

    private String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Renders the objects an export handed the engine, with its audio settings, into mono samples. */
    private int[] render(List<AudioObject> sources) throws Exception {
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        for (AudioObject source : sources) {
            editor.addDataSource(source);
        }
        File out = new File(app.getCacheDir(), "rendered.wav");
        final int[] result = {1};
        editor.export(out.getPath(), null, null, new AudioConfig().setAudioEncodingParameters(1, RATE, 128000)
                .getAudioConfiguration(), false, new EnhanceVideoEditor.ExportListener2() {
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
        awaitEngine();
        assertEquals(0, result[0]);
        try (RandomAccessFile in = new RandomAccessFile(out, "r")) {
            byte[] bytes = new byte[(int) in.length() - 44];
            in.seek(44);
            in.readFully(bytes);
            ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int[] samples = new int[bytes.length / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = data.getShort();
            }
            return samples;
        }
    }

    @Test
    public void crop_exports_the_chosen_range_with_volume_speed_and_fades() throws Exception {
        // ten seconds whose sample is the time in ms, silent in the last second
        Audio song = wav("song.wav", 10, f -> f < 9 * RATE ? f * 1000 / RATE : 0);
        Intent intent = new Intent(app, CropActivity.class).putExtra("CROP", song);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        List<Float> wave = ReflectionHelpers.getField(crop.findViewById(R.id.clipsFrameLayout), "mWavePoints");
        for (int i = 0; i < 200 && wave.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(100, wave.size());
        assertTrue(wave.get(10) < wave.get(80));
        assertEquals(0, wave.get(95), 0);
        assertEquals("0:10", ((TextView) crop.findViewById(R.id.tvTotalTime)).getText().toString());

        click(crop, R.id.ivPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", ((TextView) crop.findViewById(R.id.tvPlayTime)).getText().toString());
        click(crop, R.id.ivPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", ((TextView) crop.findViewById(R.id.tvPlayTime)).getText().toString());

        // twice the speed: the track shows 5 s long, of which 1 s to 4 s are kept
        SeekBar speed = crop.findViewById(R.id.seekbarSpeed);
        speed.setProgress(10000);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        click(crop, R.id.ivAddStartTime);
        click(crop, R.id.ivReduceEndTime);
        ((SeekBar) crop.findViewById(R.id.seebarVolume)).setProgress(2500);
        click(crop, R.id.switchFadeIn);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llFade1s).performClick();
        click(crop, R.id.switchFadeOut);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llFade1s).performClick();
        export(crop, R.id.tvCropAudio);

        assertEquals(app.getString(R.string.crop) + app.getString(R.string.failed), toast());
        assertEquals(1, ExportRecorder.sources.get(0).size());
        int[] out = render(ExportRecorder.sources.get(0));
        // source 2 s to 8 s at twice the speed and half the volume, fading in and out over 1 s
        assertEquals(3 * RATE, out.length);
        assertEquals(0, out[0]);
        assertEquals(750, out[RATE / 2], 2);
        assertEquals(2500, out[3 * RATE / 2], 2);
        assertEquals(1750, out[5 * RATE / 2], 2);
    }

    @Test
    public void merge_places_the_ticked_tracks_one_after_another_with_their_ranges() throws Exception {
        ArrayList<Audio> songs = new ArrayList<>(Arrays.asList(wav("a.wav", 4, f -> 1000), wav("b.wav", 4, f -> 3000)));
        Intent intent = new Intent(app, MergeActivity.class).putExtra("MERGE", songs)
                .putIntegerArrayListExtra("MERGES", new ArrayList<>(Arrays.asList(0, 1)));
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
        // a.wav from 1 s, b.wav to 2 s; b.wav ticked first
        row(merge, 0).findViewById(R.id.ivstartSAdd).performClick();
        row(merge, 1).findViewById(R.id.ivEndSReduce).performClick();
        row(merge, 1).findViewById(R.id.ivEndSReduce).performClick();
        row(merge, 1).findViewById(R.id.ivDelete).performClick();
        row(merge, 0).findViewById(R.id.ivDelete).performClick();
        export(merge, R.id.cvMerge);

        assertEquals(app.getString(R.string.merge_dialog_title) + app.getString(R.string.failed), toast());
        int[] out = render(ExportRecorder.sources.get(0));
        assertEquals(5 * RATE, out.length);
        assertEquals(3000, out[RATE]);
        assertEquals(3000, out[2 * RATE - 1]);
        assertEquals(1000, out[2 * RATE]);
        assertEquals(1000, out[5 * RATE - 1]);
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvMergeAudio);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void mixing_starts_every_track_at_zero_at_its_slider_volume() throws Exception {
        ArrayList<Audio> songs = new ArrayList<>(Arrays.asList(wav("one.wav", 1, f -> 1000),
                wav("two.wav", 2, f -> 1000), wav("three.wav", 3, f -> 1000)));
        Intent intent = new Intent(app, MixingActivity.class).putExtra("MIXING", songs)
                .putIntegerArrayListExtra("MIXINGS", new ArrayList<>(Arrays.asList(0, 1, 2)));
        MixingActivity mixing = Robolectric.buildActivity(MixingActivity.class, intent).setup().get();
        ((SeekBar) mixing.findViewById(R.id.vertixalSeekBar1)).setProgress(20);
        ((SeekBar) mixing.findViewById(R.id.vertixalSeekBar2)).setProgress(40);
        ((SeekBar) mixing.findViewById(R.id.vertixalSeekBar3)).setProgress(80);
        export(mixing, R.id.tvMixing);

        assertEquals(app.getString(R.string.mix_dialog_title) + app.getString(R.string.failed), toast());
        int[] out = render(ExportRecorder.sources.get(0));
        assertEquals(3 * RATE, out.length);
        assertEquals(1400, out[RATE / 2]);
        assertEquals(1200, out[3 * RATE / 2]);
        assertEquals(800, out[5 * RATE / 2]);
    }

    @Test
    public void tone_sandhi_hands_the_engine_its_speed_and_the_custom_tone() throws Exception {
        Audio song = wav("song.wav", 3, f -> 1000);
        Intent intent = new Intent(app, ToneSandhiActivity.class).putExtra("TONESANDHI", song);
        ToneSandhiActivity tone = Robolectric.buildActivity(ToneSandhiActivity.class, intent).setup().get();
        for (int i = 0; i < 5; i++) {
            click(tone, R.id.ivAddSonicSpeed);
        }
        click(tone, R.id.ivAddTone);
        click(tone, R.id.ivAddTone);
        assertEquals("x1.5", ((TextView) tone.findViewById(R.id.tvSonicSpeed)).getText().toString());
        assertEquals("+0.2", ((TextView) tone.findViewById(R.id.tvTone)).getText().toString());
        export(tone, R.id.tvPreservation);

        assertEquals(app.getString(R.string.audio_increase_decrease) + app.getString(R.string.failed), toast());
        Music music = ExportRecorder.musics.get(0).get(0);
        assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM, music.getFilterParams().getFilterType());
        assertEquals(0.6f, music.getFilterParams().getFilterValue(), 1e-6);
        AudioObject source = ExportRecorder.sources.get(0).get(0);
        // the filter type beside its shape, and the speed
        assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal(), source.getFadeInFrames());
        assertEquals(1.5f, source.getVolume(), 0.011);
        assertEquals(2 * RATE, render(ExportRecorder.sources.get(0)).length, RATE / 100);
    }
}
