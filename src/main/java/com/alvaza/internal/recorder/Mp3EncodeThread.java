/*
 * Encodes queued 16-bit PCM chunks to MP3 through LameUtil on its own Looper thread and writes
 * them to one file. The recording thread calls enqueue, and each periodic AudioRecord
 * notification, delivered on this thread's handler, encodes one chunk. An END_ENCODING message
 * drains the queue, flushes, closes the file and quits the looper. start must run before
 * getHandler, because getHandler blocks until run creates the handler.
 */
package com.alvaza.internal.recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * pcm转码mp3线程
 */
class Mp3EncodeThread extends Thread implements
        AudioRecord.OnRecordPositionUpdateListener {
    private EncodeHandler handler;
    /**
     * Counted down once in run, after the handler exists; getHandler waits on it.
     */
    private CountDownLatch handlerReady = new CountDownLatch(1);

    private byte[] mp3Buffer;
    private FileOutputStream output;

    /**
     * 采集到的PCM数据
     */
    private List pending = Collections
            .synchronizedList(new ArrayList());

    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return handler;
    }

    public void enqueue(short samples[], int length) {
        pending.add(new PcmChunk(samples, length));
    }


    public Mp3EncodeThread(File outputFile, int bufferSize)
            throws FileNotFoundException {
        output = new FileOutputStream(outputFile);
        // With a bufferSize of 3840 this is 1.25 * 7680 + 7200 = 16800 bytes.
        mp3Buffer = new byte[(int) (1.25 * bufferSize * 2 + 7200)];
    }

    private void flushAndClose() {
        // The file and LameUtil are closed only when the flush returned bytes.
        int flushed = LameUtil.flush(mp3Buffer);

        if (flushed > 0) {
            try {
                output.write(mp3Buffer, 0, flushed);
            } catch (IOException e) {

                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                LameUtil.close();
            }
        }

    }

    private int encodeNextChunk() {
        if (pending.size() > 0) {
            // Takes the oldest chunk first and passes the same mono samples as both channels.
            // Returns the sample count, or 0 when the queue is empty, which ends the drain loop.
            PcmChunk chunk = (PcmChunk) pending.remove(0);
            short[] buffer = chunk.getSamples();

            int bytesRead = chunk.getLength();

            int bytesEncoded = LameUtil.encode(buffer, buffer, bytesRead,
                    mp3Buffer);

            if (bytesEncoded > 0) {
                try {
                    output.write(mp3Buffer, 0, bytesEncoded);
                } catch (IOException e) {

                    e.printStackTrace();
                }

            }

            return bytesRead;
        }

        return 0;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // Called every 160 frames, the period PcmRecorder.configure sets, and encodes at most one
        // chunk per call.
        encodeNextChunk();
    }

    @Override
    public void run() {
        Looper.prepare();

        handler = new EncodeHandler(this);

        handlerReady.countDown();
        Looper.loop();
    }

    static class EncodeHandler extends Handler {

        static final int END_ENCODING = 1;

        WeakReference owner;

        public EncodeHandler(Mp3EncodeThread encoder) {
            owner = new WeakReference(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case END_ENCODING:

                    Mp3EncodeThread encoder = (Mp3EncodeThread) owner.get();

                    // Drains every queued chunk before the flush.
                    while (encoder.encodeNextChunk() > 0)
                        ;

                    // Drops queued notifications so that no encode call follows the close.
                    removeCallbacksAndMessages(null);

                    encoder.flushAndClose();

                    getLooper().quit();

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class PcmChunk {

        private short[] samples;

        private int length;

        public PcmChunk(short[] samples, int length) {
            // The samples are copied because PcmRecorder reads every block into the same array.
            this.samples = (short[]) samples.clone();
            this.length = length;
        }

        public short[] getSamples() {
            return samples;
        }

        public int getLength() {
            return length;
        }
    }
}
