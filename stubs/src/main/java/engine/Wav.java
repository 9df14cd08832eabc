package engine;

import android.content.Context;

import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import garroro.StreamUtils;

/**
 * Part of the engine stand-in: reads and writes 16-bit PCM WAV, the only format the stand-in
 * engine handles (there is no codec here).
 */
final class Wav {
    final int sampleRate;
    final int channels;
    /** Interleaved samples; null when only the header was read. */
    final short[] samples;
    final int frames;

    private Wav(int sampleRate, int channels, int frames, short[] samples) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.frames = frames;
        this.samples = samples;
    }

    int durationMs() {
        return (int) ((long) frames * 1000 / sampleRate);
    }

    short sample(int frame, int channel) {
        return samples[frame * channels + Math.min(channel, channels - 1)];
    }

    /** Reads a file, content URI or asset path; null when it is no 16-bit PCM WAV. */
    static Wav read(Context context, String path, boolean withSamples) {
        try (InputStream in = StreamUtils.openStream(context, path)) {
            DataInputStream data = new DataInputStream(in);
            byte[] tag = new byte[4];
            data.readFully(tag);
            if (!"RIFF".equals(new String(tag, "US-ASCII"))) {
                return null;
            }
            readLe(data, 4);
            data.readFully(tag);
            if (!"WAVE".equals(new String(tag, "US-ASCII"))) {
                return null;
            }
            int format = 0, channels = 0, rate = 0, bits = 0;
            while (true) {
                data.readFully(tag);
                long size = readLe(data, 4);
                String id = new String(tag, "US-ASCII");
                if ("fmt ".equals(id)) {
                    format = (int) readLe(data, 2);
                    channels = (int) readLe(data, 2);
                    rate = (int) readLe(data, 4);
                    readLe(data, 6);
                    bits = (int) readLe(data, 2);
                    data.skipBytes((int) (size - 16 + (size & 1)));
                } else if ("data".equals(id)) {
                    if ((format != 1 && format != 0xFFFE) || bits != 16 || channels < 1 || rate < 1) {
                        return null;
                    }
                    int frames = (int) (size / (2L * channels));
                    if (!withSamples) {
                        return new Wav(rate, channels, frames, null);
                    }
                    short[] samples = new short[frames * channels];
                    for (int i = 0; i < samples.length; i++) {
                        samples[i] = (short) readLe(data, 2);
                    }
                    return new Wav(rate, channels, frames, samples);
                } else {
                    data.skipBytes((int) (size + (size & 1)));
                }
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static long readLe(DataInputStream in, int bytes) throws IOException {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (long) in.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    /** Opens the export target: a file (parent folders made) or a content URI. */
    static OutputStream openOutput(Context context, String path) throws IOException {
        if (EditorUtils.toUri(path) != null) {
            OutputStream out = context.getContentResolver().openOutputStream(EditorUtils.toUri(path), "w");
            if (out == null) {
                throw new IOException("Cannot write " + path);
            }
            return out;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return new FileOutputStream(file);
    }

    static byte[] header(int sampleRate, int channels, int frames) {
        int dataSize = frames * channels * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeLe(out, 36 + dataSize, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, channels, 2);
        writeLe(out, sampleRate, 4);
        writeLe(out, sampleRate * channels * 2, 4);
        writeLe(out, channels * 2, 2);
        writeLe(out, 16, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        writeLe(out, dataSize, 4);
        return out.toByteArray();
    }

    static void writeLe(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)) & 0xFF);
        }
    }
}
