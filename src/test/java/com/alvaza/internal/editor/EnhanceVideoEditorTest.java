package com.alvaza.internal.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alvaza.internal.editor.modal.AudioConfig2;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AudioWavePointInfo;
import com.fenvavan.activity.EditScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

@RunWith(RobolectricTestRunner.class)
public class EnhanceVideoEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        EnhanceVideoEditor.initialize(context, "", "", null, "");
    }

    /** A 16-bit PCM WAV whose sample of frame f, channel c is value(f, c). */
    private File wav(String name, int rate, int channels, int frames, IntBinaryOperator value) throws IOException {
        return EditScreens.wav(tmp.newFile(name), rate, channels, frames, value);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void probeGivesDurationAndChannels() throws IOException {
        File file = wav("probe.wav", 8000, 2, 12000, (f, c) -> 0);
        AudioConfig2 audio = new AudioConfig2();
        assertEquals(1500, EnhanceVideoEditor.probeMedia(file.getPath(), null, audio));
        assertEquals(2, audio.getChannelCount());
        assertEquals(8000, audio.getSampleRate());
        AudioObject media = (AudioObject) EnhanceVideoEditor.loadMedia(context, file.getPath());
        assertEquals(1500, media.getDuration());
    }

    @Test
    public void waveformHoldsTheExtremesOfEachStep() throws IOException {
        // a square wave of amplitude 1000 for half a second, then 8000
        File file = wav("wave.wav", 1000, 1, 1000, (f, c) -> (f % 2 == 0 ? 1 : -1) * (f < 500 ? 1000 : 8000));
        AudioWavePointInfo info = EnhanceVideoEditor.getAudioWavePoint(file.getPath(), 0, 500, 2);
        assertEquals(2, info.getCount());
        AudioWavePointInfo.AudioWavePoint first = (AudioWavePointInfo.AudioWavePoint) info.getWavePoints().get(0);
        AudioWavePointInfo.AudioWavePoint second = (AudioWavePointInfo.AudioWavePoint) info.getWavePoints().get(1);
        assertEquals(-1000, first.getLeftCHMinimum());
        assertEquals(1000, first.getLeftCHMaximum());
        assertEquals(-8000, second.getRightCHMinimum());
        assertEquals(8000, second.getRightCHMaximum());
    }

    @Test
    public void exportMixesTheSourcesByTheirTrimAndTimeline() throws Exception {
        File whole = wav("whole.wav", 1000, 1, 2000, (f, c) -> 100);
        File ramp = wav("ramp.wav", 1000, 1, 2000, (f, c) -> f);
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.addDataSource(EnhanceVideoEditor.loadMedia(context, whole.getPath()));
        AudioObject trimmed = (AudioObject) EnhanceVideoEditor.loadMedia(context, ramp.getPath());
        trimmed.setClipTime(500, 1500);
        trimmed.setTimeline(3000, 4000);
        editor.addDataSource(trimmed);
        AudioConfig2 audio = new AudioConfig2();
        audio.setSampleRate(1000);
        audio.setChannels(1);
        final List<String> events = new ArrayList<>();
        File out = new File(tmp.getRoot(), "out/mix.mp3");
        assertEquals(0, editor.export(out.getPath(), null, null, audio, false, new EnhanceVideoEditor.ExportListener2() {
            @Override
            public void onExportStart(EnhanceVideoEditor editor) {
                events.add("start");
            }

            @Override
            public void onExportDone(EnhanceVideoEditor editor, int retCode) {
                events.add("done " + retCode);
            }

            @Override
            public void onExportProgress(EnhanceVideoEditor editor, int current, int total) {
            }
        }));
        for (long end = System.currentTimeMillis() + 10000; !events.contains("done 0") && System.currentTimeMillis() < end; ) {
            idle(100);
            Thread.sleep(10);
        }
        assertEquals("start", events.get(0));
        assertEquals("done 0", events.get(events.size() - 1));

        try (RandomAccessFile result = new RandomAccessFile(out, "r")) {
            assertEquals(44 + 4000 * 2, result.length());
            assertEquals(100, sample(result, 1000));
            assertEquals(0, sample(result, 2500));
            assertEquals(500, sample(result, 3000));
            assertEquals(1499, sample(result, 3999));
        }
    }

    private static int sample(RandomAccessFile wav, int frame) throws IOException {
        wav.seek(44 + frame * 2L);
        return (short) (wav.read() | wav.read() << 8);
    }

    @Test
    public void playSeekAndCompletionReachTheListeners() throws IOException {
        File file = wav("play.wav", 1000, 1, 1000, (f, c) -> 0);
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        final List<String> events = new ArrayList<>();
        editor.setStartListener(e -> events.add("prepared"));
        editor.setPositionListener((e, position) -> events.add("seek " + position));
        editor.setCompleteListener(e -> events.add("complete"));
        editor.addDataSource(EnhanceVideoEditor.loadMedia(context, file.getPath()));
        editor.prepare();
        idle(0);
        assertEquals(1000, editor.getDuration());
        editor.start();
        editor.seekTo(600, 0);
        idle(300);
        assertEquals(900, editor.getCurrentPosition());
        assertTrue(editor.isPlaying());
        idle(150);
        assertEquals("[prepared, seek 600, complete]", events.toString());
        assertFalse(editor.isPlaying());
    }

    @Test
    public void aMissingPictureTakesTheSizeOfTheLibraryMedia() throws IOException {
        String library = tmp.newFile("library.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(library, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(library, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(library, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(library, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        String before = EnhanceVideoEditor.getLibraryPath();
        EnhanceVideoEditor.setLibraryPath(library);
        try {
            ImageObject image = new ImageObject(tmp.getRoot() + "/gone.png", 1000, 10, 20);
            assertEquals(1920, image.getEndSecondsInt());
            assertEquals(1080, image.getStartSecondsInt());
        } finally {
            EnhanceVideoEditor.setLibraryPath(before);
        }
    }
}
