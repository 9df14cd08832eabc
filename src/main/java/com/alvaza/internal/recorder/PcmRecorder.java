/*
 * Records 44.1 kHz mono microphone audio and passes it to Mp3EncodeThread for MP3 output.
 * startRecording calls configure, which builds the AudioRecord, initializes LameUtil and starts
 * the encoder. It then starts a capture thread that reads into one shared buffer and enqueues
 * copies, and it returns once that thread sets recording. stopRecording clears the flag and waits
 * up to 1.5 s for the encoder thread. The capture thread then releases the AudioRecord and sends
 * END_ENCODING.
 */
package com.alvaza.internal.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;

public final class PcmRecorder {
    private AudioRecord audioRecord;
    private short[] buffer;
    private int bufferSize;
    private
    File outputFile;
    private boolean recording;
    private long startTimeMillis;
    private static final PCMFormat ENCODING = PCMFormat.PCM_16BIT;

    private Mp3EncodeThread encoder = null;

    public boolean isRecording() {
        return recording;
    }

    public void startRecording() throws FileNotFoundException {
        if (recording)
            return;

        configure();

        audioRecord.startRecording();

        Thread recordThread = new Thread() {

            long samplesRead = 0;

            public void run() {
                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                recording = true;
                // Wakes the wait loop in startRecording.
                synchronized (PcmRecorder.this) {
                    PcmRecorder.this.notifyAll();
                }

                startTimeMillis = System.currentTimeMillis();
                while (recording) {
                    int read = audioRecord.read(buffer, 0, bufferSize);

                    if (read > 0) {

                        samplesRead += read;

                        encoder.enqueue(buffer, read);
                    }
                }

                long endTimeMillis = System.currentTimeMillis();

                // Expected samples at 44100 per second: 2000 ms gives 88200. The next loop reads
                // only while the count is short and recording is true.
                long expectedSamples = (endTimeMillis - startTimeMillis) * 44100L / 1000L;

                while (samplesRead < expectedSamples && recording) {
                    int read = audioRecord.read(buffer, 0, bufferSize);

                    if (read > 0) {
                        samplesRead += read;

                        encoder.enqueue(buffer, read);
                    }
                }

                audioRecord.stop();
                audioRecord.release();

                audioRecord = null;

                // Sent after the release, so the encoder drains, flushes and quits its looper.
                Message.obtain(encoder.getHandler(),
                        Mp3EncodeThread.EncodeHandler.END_ENCODING).sendToTarget();


            }
        };

        recordThread.start();

        synchronized (this) {
            try {
                // An interrupt ends the wait early, so startRecording may return before recording
                // is set.
                while (!recording)
                    wait();
            } catch (InterruptedException e)//ie:the thread is interrupted by other thread
            {
            }
        }
    }

    public void stopRecording() {
        recording = false;
        try {
            encoder.join(1500);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    private void configure() throws FileNotFoundException {
        bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, ENCODING.getAudioFormat());

        int frameSize = ENCODING.getBytesPerFrame();

        // If getBytesPerFrame is 2, a minimum of 3584 bytes is 1792 frames. Since 1792 % 160 = 32,
        // it rises to 1920 frames, or 3840 bytes.
        int bufferCount = bufferSize / frameSize;

        // round the buffer up to a whole number of 160-frame periods
        if ((bufferCount % 160) != 0)
            bufferSize = (bufferCount + (160 - (bufferCount % 160)))
                    * frameSize;

        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, ENCODING.getAudioFormat(), bufferSize);

        buffer = new short[bufferSize];

        LameUtil.init(44100, 1,
                44100, 32,
                7);

        encoder = new Mp3EncodeThread(outputFile, bufferSize);

        // Must precede getHandler below, which blocks until run has created the handler.
        encoder.start();

        audioRecord.setRecordPositionUpdateListener(encoder,
                encoder.getHandler());

        audioRecord.setPositionNotificationPeriod(160);
    }

    public PcmRecorder(File outputFile) {
        this.outputFile = outputFile;
    }
}
