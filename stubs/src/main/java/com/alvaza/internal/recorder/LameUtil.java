// Stand-in for the SDK's JNI wrapper of the native LAME MP3 encoder (no native library here): it takes the
// calls of PcmRecorder and Mp3EncodeThread and encodes nothing, so a recording gives an empty file.
package com.alvaza.internal.recorder;

final class LameUtil {
    private LameUtil() {
    }

    static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
    }

    /** Returns the number of MP3 bytes written into mp3buf: none. */
    static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        return 0;
    }

    /** Returns the number of MP3 bytes left in the encoder: none. */
    static int flush(byte[] mp3buf) {
        return 0;
    }

    static void close() {
    }
}
