/*
 * Tests Music, the audio-track model, and how AudioObjectFactory turns it into an AudioObject that
 * EnhanceVideoEditor mixes and exports. ramp writes a WAV whose samples are their own frame
 * number, so a sample read back from an export shows which source frame, channel and gain produced
 * it. The tests cover how trim, speed and timeline range give the duration, what copy keeps, the
 * samples rendered after speed, fade, channel choice and mix, and which settings yield no
 * AudioObject. Each test starts with the editor initialised.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfig2;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.models.MusicFilterType;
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
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.media3.AudioObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        EnhanceVideoEditor.initialize(context, "", "", null, "");
    }

    /** A 1000 Hz 16-bit stereo WAV: frame f holds f on the left and -f on the right. */
    private String ramp(int frames) throws IOException {
        // At 1000 Hz a frame number is also a time in milliseconds, so 10000 frames last 10 s. The
        // right channel holds the negated value, so the sign of an output sample shows which
        // source channel it came from.
        return EditScreens.wav(File.createTempFile("track", ".wav", tmp.getRoot()), 1000, 2, frames, (f, c) -> c == 0 ? f : -f)
                .getPath();
    }

    @Test
    public void trimIsInSourceSecondsAndDurationOnTheTimeline() throws IOException {
        Music music = new Music(ramp(10000));
        assertEquals(10, music.getDuration(), 1e-4);
        music.setSpeed(2);
        // Speed divides the timeline duration: 10 s at twice the speed lasts 5 s.
        assertEquals(5, music.getDuration(), 1e-4);
        music.setTimeRange(2, 6);
        // The trim from 2 to 6 spans 4 source seconds, which become 2 s on the timeline at speed
        // 2.
        assertEquals(2, music.getDuration(), 1e-4);
        // a trim past the source's end stops at the end; one without an end runs to it
        music.setTimeRange(4, 60);
        // The trim from 4 to 60 is cut to 4..10, which is 6 source seconds or 3 s at speed 2.
        assertEquals(3, music.getDuration(), 1e-4);
        music.setTimeRange(4, 0);
        assertEquals(3, music.getDuration(), 1e-4);
        music.setTimelineRange(1, 2.5f);
        // A timeline range gives the duration directly: 2.5 - 1 = 1.5 s, with speed 2 playing no
        // part.
        assertEquals(1.5, music.getDuration(), 1e-4);
    }

    @Test
    public void copyKeepsEverySettingButNotTheBinding() throws Exception {
        Music music = new Music(ramp(100));
        music.original = true;
        music.setTimeRange(1, 3);
        music.setTimelineRange(4, 5);
        music.setMixFactor(70);
        music.setSpeed(1.5f);
        music.setFadeInOut(0.5f, 0.25f);
        music.setEnableRepeat(true);
        music.selectChannel(1);
        music.setChannelPlacement(2);
        MusicFilterType.MusicReverbOption[] reverb = {new MusicFilterType.MusicReverbOption(60, 0.4f)};
        music.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, 0.7f, reverb, null);
        music.setApulsatorDB(6);
        music.setFFmpegFilter("aecho=0.8:0.88:60:0.4");
        // The AudioObject is bound only so the test can show that the copy drops it while every
        // plain setting carries over.
        music.bindAudioObject(AudioObjectFactory.createAudioObject(music));

        Music copy = music.copy();
        assertNull(copy.getAudio());
        assertEquals(music.getMusicPath(), copy.getMusicPath());
        // The values appear in the order settings lists them: original, trim start and end,
        // timeline start and end, mix, speed, fade in and out, repeat, channel and placement.
        assertEquals("[true, 1.0, 3.0, 4.0, 5.0, 70, 1.5, 0.5, 0.25, true, 1, 2]", settings(copy));
        assertSame(MusicFilterType.MUSIC_FILTER_CUSTOM, copy.getFilterParams().getFilterType());
        assertEquals(0.7f, copy.getFilterParams().getFilterValue(), 0);
        // The reverb array is shared by reference. The next assertions show that the filter
        // parameters object around it is a new one.
        assertSame(reverb, copy.getFilterParams().getReverbOptions());
        assertEquals(6, copy.getFilterParams().getApulsatorDB(), 0);
        assertEquals("aecho=0.8:0.88:60:0.4", copy.getFilterParams().getFFmpegFilter());
        // the copy's filter is its own
        copy.setMusicFilter(MusicFilterType.MUSIC_FILTER_BOY);
        assertSame(MusicFilterType.MUSIC_FILTER_CUSTOM, music.getFilterParams().getFilterType());
        assertNotSame(copy.getFilterParams(), music.getFilterParams());
    }

    /**
     * Joins the twelve copied values into one string, so a single assertEquals compares them all
     * and prints every one on a mismatch.
     */
    private static String settings(Music m) {
        return java.util.Arrays.asList(m.original, m.getTrimStart(), m.getTrimEnd(), m.getTimelineStart(),
                m.getTimelineEnd(), m.getMixFactor(), m.getSpeed(), m.getFadeIn(), m.getFadeOut(),
                m.isEnableRepeat(), m.getChannel(), m.getChannelPlacement()).toString();
    }

    @Test
    public void theAudioObjectPlaysTheTrackAsSet() throws Exception {
        Music music = new Music(ramp(4000));
        music.setTimeRange(1, 3);
        music.setSpeed(2);
        // The timeline starts at 0.5 s. An end of 0 leaves the length to trim and speed, as the
        // file length checked below shows.
        music.setTimelineRange(0.5f, 0);
        music.setMixFactor(50);
        music.setFadeInOut(0.1f, 0);
        music.selectChannel(2);
        music.setChannelPlacement(1);
        music.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, 0.5f);
        AudioObject audio = AudioObjectFactory.createAudioObject(music);
        // the filter goes to the engine as the type's ordinal, in the order of the app's menu
        assertEquals(12, audio.getFilterType());
        assertSame(MusicFilterType.MUSIC_FILTER_CUSTOM, MusicFilterType.valueOf(12));
        assertSame(MusicFilterType.MUSIC_FILTER_NORMAL, MusicFilterType.valueOf(13));

        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.addDataSource(audio);
        AudioConfig2 config = new AudioConfig2();
        config.setSampleRate(1000);
        config.setChannels(2);
        File out = new File(tmp.getRoot(), "out.wav");
        // 1 means not finished yet. onExportDone overwrites it with the return code, which the
        // test expects to be 0.
        final AtomicInteger done = new AtomicInteger(1);
        editor.export(out.getPath(), null, null, config, false, new EnhanceVideoEditor.ExportListener2() {
            @Override
            public void onExportStart(EnhanceVideoEditor editor) {
            }

            @Override
            public void onExportDone(EnhanceVideoEditor editor, int retCode) {
                done.set(retCode);
            }

            @Override
            public void onExportProgress(EnhanceVideoEditor editor, int current, int total) {
            }
        });
        // Completion is awaited by idling Robolectric's main looper in 100 ms steps with a short
        // real sleep, until done changes or 10 s of wall time pass. A timeout leaves 1, and the
        // next assertion fails.
        for (long end = System.currentTimeMillis() + 10000; done.get() == 1 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(0, done.get());
        try (RandomAccessFile wav = new RandomAccessFile(out, "r")) {
            // 0.5 s of silence, then source seconds 1 to 3 at twice the speed
            assertEquals(44 + 1500 * 4, wav.length());
            // the right channel at half level on the left; halfway into the 0.1 s fade-in
            assertEquals(-(1000 + 2 * 50) / 2 / 2, sample(wav, 550, 0));
            // Output frame 1200 is 0.7 s into the track, which is source frame 1000 + 2 * 700 =
            // 2400. The right-channel value -2400 is halved by mix 50, and the fade is already
            // over.
            assertEquals(-(1000 + 2 * 700) / 2, sample(wav, 1200, 0));
            // With placement 1 the output's right channel stays silent.
            assertEquals(0, sample(wav, 1200, 1));
            // Frame 400 lies before the 0.5 s timeline start, so it is silence.
            assertEquals(0, sample(wav, 400, 0));
        }
    }

    @Test
    public void noObjectForATrackOutsideItsSource() throws Exception {
        // 2000 frames make a 2 s source.
        Music music = new Music(ramp(2000));
        music.setTimeRange(5, 8);
        // A trim from 5 to 8 lies wholly past the 2 s source, so the factory returns null.
        assertNull(AudioObjectFactory.createAudioObject(music));
        music.setTimeRange(0, 0);
        music.setTimelineRange(-1, 1);
        // With the trim cleared, a timeline range beginning at -1 s also gives null.
        assertNull(AudioObjectFactory.createAudioObject(music));
    }

    private static int sample(RandomAccessFile wav, int frame, int channel) throws IOException {
        // Skips the 44-byte header, then 4 bytes per stereo frame and 2 per channel. The two bytes
        // are read as a little-endian value, and the short cast restores its sign.
        wav.seek(44 + frame * 4L + channel * 2);
        return (short) (wav.read() | wav.read() << 8);
    }
}
