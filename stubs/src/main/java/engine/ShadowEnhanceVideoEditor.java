package engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.M;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import garroro.ByteWriter;

/**
 * Stand-in for the editor's native engine, which does not exist here (a Robolectric shadow of
 * EnhanceVideoEditor's native methods). It handles 16-bit PCM WAV sources only and renders no
 * video (of a video object it renders the sound, read as WAV): probe (duration, channels, rate),
 * waveform, a playback clock (events 1 prepared, 4 seek done with the position, 2 completion)
 * and export of the added sources (see Track and Renderer)
 * into a 16-bit PCM WAV at the given path, whatever its extension, with the export events 200/101
 * start and 200/102 done, and progress in thousandths meanwhile. Other native calls do nothing.
 */
@Implements(value = EnhanceVideoEditor.class, isInAndroidSdk = false)
public class ShadowEnhanceVideoEditor {
    private static final int EVENT_PREPARED = 1;
    private static final int EVENT_COMPLETION = 2;
    private static final int EVENT_SEEK_DONE = 4;
    private static final int EVENT_EXPORT = 200;
    private static final int EXPORT_START = 101;
    private static final int EXPORT_DONE = 102;
    private static final int RESULT_CANCELLED = -8;
    private static final int RESULT_FAILED = -1;
    private static final int MODE_REVERSE = 2;
    private static final int MODE_FAST_REVERSE = 3;

    @RealObject
    private EnhanceVideoEditor real;
    private Object weakThis;
    private final List<M> sources = new ArrayList<>();
    private int[] audioValues;
    private int exportFlags;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private int durationMs;
    private boolean playing;
    private boolean autoRepeat;
    private int positionMs;
    private long startedAt;
    private final Runnable completion = this::onCompletion;
    private Renderer.Progress export;

    private void post(int what, int arg1, int arg2, Object obj) {
        ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, weakThis), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }

    @Implementation
    protected void native_setup(Object weakThis, Object renderRoot) {
        this.weakThis = weakThis;
        ReflectionHelpers.setField(real, "m_lNativeContext", 1L);
    }

    @Implementation
    protected int native_addDataSource(M media) {
        sources.add(media);
        return 0;
    }

    @Implementation
    protected int native_updateDataSource(M remove, M add, M move, boolean addNext, boolean handleRuntime) {
        sources.remove(remove);
        if (add != null) {
            sources.add(add);
        }
        return 0;
    }

    /** Feature 1 carries the export mode (low 8 bits) and mute (bit 10); feature 2 the audio values. */
    @Implementation
    protected Object native_applyFeature(int action, int value, int value2, Object arg) {
        if (action == 1) {
            exportFlags = value;
        } else if (action == 2) {
            audioValues = arg instanceof int[] ? ((int[]) arg).clone() : null;
        }
        return 0L;
    }

    /**
     * The sounds of the added objects, in the order they were added. An audio object with no
     * timeline range (start and end both 0) plays right after the end of the audio object added
     * before it; one with a range keeps it.
     */
    private static List<Track> tracks(List<M> media) {
        List<Track> tracks = new ArrayList<>();
        boolean afterAudio = false;
        for (M m : media) {
            ShadowM s = ShadowM.of(m);
            boolean audio = s.get(0) == 1;
            boolean untimed = audio && s.get(7) == 0 && s.get(8) == 0;
            sounds(s, untimed && afterAudio ? tracks.get(tracks.size() - 1).endMs() : 0, tracks);
            afterAudio = audio;
        }
        return tracks;
    }

    /**
     * What sounds: the audio and video objects, also those inside groups (type 4, children in
     * list 7), which are placed from their group's start. Pictures and effects are silent.
     */
    private static void sounds(ShadowM media, int offsetMs, List<Track> out) {
        long type = media.get(0);
        if (type == 1 || type == 3) {
            out.add(new Track(media, offsetMs));
        } else if (type == 4 && media.arrays.get(7) != null) {
            for (long handle : media.arrays.get(7)) {
                ShadowM child = ShadowM.of(handle);
                if (child != null) {
                    sounds(child, offsetMs + (int) media.get(7), out);
                }
            }
        }
    }

    @Implementation
    protected int native_build(int width, int height, int viewId, int flags) {
        stopClock();
        positionMs = 0;
        durationMs = 0;
        for (Track t : tracks(sources)) {
            durationMs = Math.max(durationMs, t.endMs());
        }
        post(EVENT_PREPARED, 0, 0, null);
        return 0;
    }

    @Implementation
    protected void native_buildAsync(int width, int height, int previewHeight, int i, boolean forPreview) {
        native_build(width, height, 0, 0);
    }

    @Implementation
    protected int native_getDuration() {
        return durationMs;
    }

    @Implementation
    protected int native_getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        return (int) Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAt);
    }

    @Implementation
    protected boolean native_isPlaying() {
        return playing;
    }

    @Implementation
    protected int native_setAutoRepeat(boolean repeat) {
        autoRepeat = repeat;
        return 0;
    }

    @Implementation
    protected void native_start() {
        if (!playing) {
            if (positionMs >= durationMs) {
                positionMs = 0;
            }
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            clock.postDelayed(completion, durationMs - positionMs);
        }
    }

    private void stopClock() {
        positionMs = native_getCurrentPosition();
        playing = false;
        clock.removeCallbacks(completion);
    }

    @Implementation
    protected void native_pause() {
        stopClock();
    }

    @Implementation
    protected void native_stop() {
        stopClock();
        positionMs = 0;
    }

    @Implementation
    protected void native_seekTo(int msec, int seekType) {
        boolean wasPlaying = playing;
        stopClock();
        positionMs = msec;
        if (wasPlaying) {
            native_start();
        }
        post(EVENT_SEEK_DONE, msec, 0, null);
    }

    private void onCompletion() {
        playing = false;
        positionMs = durationMs;
        if (autoRepeat) {
            positionMs = 0;
            native_start();
        } else {
            post(EVENT_COMPLETION, 0, 0, null);
        }
    }

    @Implementation
    protected void native_reset() {
        native_stop();
        sources.clear();
        native_cancelExport();
    }

    @Implementation
    protected void native_release() {
        native_reset();
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }

    @Implementation
    protected static int native_getMediaInfo(String path, int[] values, int[] audioValues, String[] streamsInfos) {
        Wav wav = Wav.read(EnhanceVideoEditor.getAppContext(), path, false);
        if (wav == null) {
            return -1;
        }
        if (audioValues != null) {
            audioValues[0] = wav.sampleRate;
            audioValues[1] = wav.channels;
            audioValues[2] = wav.sampleRate * wav.channels * 16;
        }
        return wav.durationMs();
    }

    /**
     * count points from startMs on, stepMs apart: per point the left minimum, right minimum, left
     * maximum and right maximum sample (a mono source gives the same channel twice).
     */
    @Implementation
    protected static byte[] native_getAudioWavePoint(String path, int startMs, int stepMs, int count) {
        Wav wav = Wav.read(EnhanceVideoEditor.getAppContext(), path, true);
        if (wav == null || count <= 0) {
            return null;
        }
        long step = stepMs > 0 ? (long) stepMs * wav.sampleRate / 1000 : Math.max(1, wav.frames / count);
        long first = (long) startMs * wav.sampleRate / 1000;
        ByteWriter writer = ByteWriter.obtain();
        try {
            writer.writeInt(count);
            for (int p = 0; p < count; p++) {
                int[] minMax = {0, 0, 0, 0};
                for (long f = first + p * step; f < Math.min(first + (p + 1) * step, wav.frames); f++) {
                    for (int c = 0; c < 2; c++) {
                        minMax[c] = Math.min(minMax[c], wav.sample((int) f, c));
                        minMax[2 + c] = Math.max(minMax[2 + c], wav.sample((int) f, c));
                    }
                }
                for (int v : minMax) {
                    writer.writeInt(v);
                }
            }
            return writer.toByteArray();
        } finally {
            writer.recycle();
        }
    }

    /**
     * Reads the sources now (a failure returns -1 at once), then writes on a worker thread as the
     * engine does, posting start, and done with 0, -8 when cancelled or -1 when writing failed.
     */
    @Implementation
    protected int native_export(final String path, String quietData, double freeSpaceMb) {
        final Context context = EnhanceVideoEditor.getAppContext();
        final Renderer renderer;
        try {
            renderer = new Renderer(context, tracks(sources), audioValues);
        } catch (IOException e) {
            return RESULT_FAILED;
        }
        if (renderer.frames <= 0) {
            return RESULT_FAILED;
        }
        final int mode = exportFlags & 0xFF;
        final boolean muted = (exportFlags >> 10 & 1) == 1;
        final Renderer.Progress progress = export = new Renderer.Progress();
        post(EVENT_EXPORT, EXPORT_START, 0, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try (OutputStream out = Wav.openOutput(context, path)) {
                    boolean reverse = mode == MODE_REVERSE || mode == MODE_FAST_REVERSE;
                    result = renderer.write(out, reverse, muted, progress) ? 0 : RESULT_CANCELLED;
                } catch (IOException e) {
                    result = RESULT_FAILED;
                }
                post(EVENT_EXPORT, EXPORT_DONE, result, null);
            }
        }, "engine-export").start();
        return 0;
    }

    @Implementation
    protected int native_getSavingProgress() {
        return export == null ? 0 : export.permille;
    }

    @Implementation
    protected int native_cancelExport() {
        if (export != null) {
            export.cancelled = true;
        }
        return 0;
    }
}
