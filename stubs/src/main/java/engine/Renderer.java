package engine;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Part of the engine stand-in: mixes the tracks into one 16-bit PCM WAV. Each track's clip is
 * read from its position on (linear interpolation for speed and rate), placed at its timeline
 * start, cut at its timeline end, faded, scaled by its gain and routed to the output channels.
 */
final class Renderer {
    private static final int BLOCK = 4096;

    /** Shared with the thread that asks: how far the writing is, and whether to stop. */
    static final class Progress {
        volatile int permille;
        volatile boolean cancelled;
    }

    private final List<Track> tracks;
    private final Wav[] sources;
    final int rate;
    final int channels;
    final int frames;

    /** Throws IOException when a source is no readable 16-bit PCM WAV. */
    Renderer(Context context, List<Track> tracks, int[] audioValues) throws IOException {
        this.tracks = tracks;
        sources = new Wav[tracks.size()];
        int maxChannels = 1;
        int endMs = 0;
        for (int i = 0; i < sources.length; i++) {
            Track t = tracks.get(i);
            sources[i] = t.path == null ? null : Wav.read(context, t.path, true);
            if (sources[i] == null) {
                throw new IOException("Not a 16-bit PCM WAV: " + t.path);
            }
            maxChannels = Math.max(maxChannels, sources[i].channels);
            endMs = Math.max(endMs, t.endMs());
        }
        int askedRate = audioValues != null && audioValues.length > 0 ? audioValues[0] : 0;
        int askedChannels = audioValues != null && audioValues.length > 1 ? audioValues[1] : 0;
        rate = askedRate > 0 ? askedRate : sources.length > 0 ? sources[0].sampleRate : 44100;
        channels = Math.min(2, askedChannels > 0 ? askedChannels : maxChannels);
        frames = (int) ((long) endMs * rate / 1000);
    }

    /** Renders output frames [from, to) into out, interleaved. */
    void render(int from, int to, float[] out) {
        java.util.Arrays.fill(out, 0, (to - from) * channels, 0f);
        for (int n = 0; n < sources.length; n++) {
            Track t = tracks.get(n);
            Wav src = sources[n];
            double step = t.speed * src.sampleRate / rate;
            int start = (int) ((long) t.timelineStartMs * rate / 1000);
            double clipStart = (double) t.clipStartMs * src.sampleRate / 1000;
            double clipEnd = Math.min((double) t.clipEndMs * src.sampleRate / 1000, src.frames);
            int length = (int) Math.max(0, (clipEnd - clipStart) / step);
            if (t.timelineEndMs > t.timelineStartMs) {
                length = Math.min(length, (int) ((long) (t.timelineEndMs - t.timelineStartMs) * rate / 1000));
            }
            int fadeIn = t.fadeInMs * rate / 1000;
            int fadeOut = t.fadeOutMs * rate / 1000;
            for (int f = Math.max(from, start); f < Math.min(to, start + length); f++) {
                int i = f - start;
                double pos = clipStart + i * step;
                int k = (int) pos;
                float frac = (float) (pos - k);
                int k2 = Math.min(k + 1, src.frames - 1);
                float left = src.sample(k, 0) + frac * (src.sample(k2, 0) - src.sample(k, 0));
                float right = src.sample(k, 1) + frac * (src.sample(k2, 1) - src.sample(k, 1));
                if (t.select == 1) {
                    right = left;
                } else if (t.select == 2) {
                    left = right;
                }
                float g = t.gain;
                if (fadeIn > 0 && i < fadeIn) {
                    g *= (float) i / fadeIn;
                }
                if (fadeOut > 0 && i >= length - fadeOut) {
                    g *= (float) (length - i) / fadeOut;
                }
                int o = (f - from) * channels;
                if (channels == 1) {
                    out[o] += g * (t.place == 1 ? left : t.place == 2 ? right : (left + right) / 2);
                } else {
                    out[o] += t.place == 2 ? 0 : g * left;
                    out[o + 1] += t.place == 1 ? 0 : g * right;
                }
            }
        }
    }

    /**
     * Writes the WAV, block by block, reversed when asked, silent when muted. Returns false when
     * cancelled before the end.
     */
    boolean write(OutputStream out, boolean reverse, boolean muted, Progress progress) throws IOException {
        out.write(Wav.header(rate, channels, frames));
        float[] block = new float[BLOCK * channels];
        byte[] bytes = new byte[BLOCK * channels * 2];
        for (int done = 0; done < frames; done += BLOCK) {
            if (progress.cancelled) {
                return false;
            }
            int count = Math.min(BLOCK, frames - done);
            int from = reverse ? frames - done - count : done;
            render(from, from + count, block);
            for (int f = 0; f < count; f++) {
                int src = (reverse ? count - 1 - f : f) * channels;
                for (int c = 0; c < channels; c++) {
                    int v = muted ? 0 : Math.max(-32768, Math.min(32767, Math.round(block[src + c])));
                    bytes[(f * channels + c) * 2] = (byte) v;
                    bytes[(f * channels + c) * 2 + 1] = (byte) (v >> 8);
                }
            }
            out.write(bytes, 0, count * channels * 2);
            progress.permille = (int) ((done + count) * 1000L / frames);
        }
        return true;
    }
}
