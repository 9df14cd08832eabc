package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfig2;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.fenvavan.activity.EditScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media3.AudioObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class VirtualAudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    /** A silent 16-bit PCM WAV. */
    private String wav(int rate, int channels, int frames) throws IOException {
        return EditScreens.wav(File.createTempFile("track", ".wav", tmp.getRoot()), rate, channels, frames, (f, c) -> 0).getPath();
    }

    /** Runs the main looper until done, at most 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void aTrimmedTrackPlaysToTheListener() throws Exception {
        VirtualAudio audio = new VirtualAudio(context);
        // four seconds, of which 1 s to 3 s play
        audio.addMusic(wav(1000, 2, 4000), 1, 3, 100);
        final List<String> events = new ArrayList<>();
        final List<Float> positions = new ArrayList<>();
        audio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                events.add("prepared");
            }

            @Override
            public void onPlayerCompletion() {
                events.add("completion");
            }

            @Override
            public void onGetCurrentPosition(float position) {
                positions.add(position);
            }
        });
        audio.build();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("prepared"), events);
        assertEquals(2, audio.getDuration(), 1e-3);

        audio.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(audio.isPlaying());
        float halfway = positions.get(positions.size() - 1);
        assertEquals(1, halfway, 0.05);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Arrays.asList("prepared", "completion"), events);
        for (int i = 1; i < positions.size(); i++) {
            assertTrue(positions.get(i) >= positions.get(i - 1));
        }
        assertTrue(positions.get(positions.size() - 1) <= 2);
    }

    @Test
    public void mediaInfoFillsTheAudioConfig() throws Exception {
        AudioConfig config = new AudioConfig();
        assertEquals(1.5, VirtualAudio.getMediaInfo(wav(44100, 2, 66150), config), 1e-3);
        assertEquals(2, config.getAudioNumChannels());
        assertEquals(44100, config.getAudioSampleRate());
    }

    @Test
    public void exportIsRefusedByTheLicenceAndTheEditorBehindItFollowsTrimAndSpeed() throws Exception {
        String path = wav(1000, 2, 4000);
        VirtualAudio audio = new VirtualAudio(context);
        List<Music> musics = new ArrayList<>();
        // source 1 s to 3 s at twice the speed: one second; the first 1.5 s at half speed: three
        musics.add(audio.addMusic(path, 1, 3, 0, 0, 100, 2, false));
        musics.add(audio.addMusic(path, 0, 1.5f, 0, 0, 100, 0.5f, false));
        AudioConfig config = new AudioConfig().setAudioEncodingParameters(2, 1000, 64000);

        final List<Object> end = new ArrayList<>();
        audio.export(context, new File(tmp.getRoot(), "out/refused.wav").getPath(), config, ending(end));
        idleUntil(() -> !end.isEmpty());
        assertEquals(Arrays.asList(-401, AlvaZaAuth.exportFailedMsg()), end);

        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        for (Music music : musics) {
            editor.addDataSource(AudioObjectFactory.createAudioObject(music));
        }
        AudioConfig2 audioConfig = config.getAudioConfiguration();
        File out = new File(tmp.getRoot(), "out/mix.wav");
        final int[] done = {1};
        editor.export(out.getPath(), null, null, audioConfig, false, new EnhanceVideoEditor.ExportListener2() {
            @Override
            public void onExportStart(EnhanceVideoEditor editor) {
            }

            @Override
            public void onExportDone(EnhanceVideoEditor editor, int retCode) {
                done[0] = retCode;
            }

            @Override
            public void onExportProgress(EnhanceVideoEditor editor, int current, int total) {
            }
        });
        idleUntil(() -> done[0] != 1);
        assertEquals(0, done[0]);
        // with no timeline range the second plays after the first: four seconds
        assertEquals(44 + 4000 * 4, out.length());
    }

    @Test
    public void anExportWithoutListenerIsRefusedWhileOneRuns() throws Exception {
        VirtualAudio audio = new VirtualAudio(context);
        audio.addMusic(wav(1000, 2, 4000), 0, 4, 100);
        AudioConfig config = new AudioConfig().setAudioEncodingParameters(2, 1000, 64000);
        final List<Object> end = new ArrayList<>();
        audio.export(context, new File(tmp.getRoot(), "first.wav").getPath(), config, ending(end));
        File second = new File(tmp.getRoot(), "second.wav");
        audio.export(context, second.getPath(), config, null);
        idleUntil(() -> !end.isEmpty());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("engine-export".equals(thread.getName())) {
                thread.join();
            }
        }
        assertFalse(second.exists());
    }

    /** A listener that notes the result and the message an export ends with. */
    private static ExportListener ending(final List<Object> end) {
        return new ExportListener() {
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
                end.add(info);
            }
        };
    }
}
