/*
 * Holds one process-wide cached thread pool, which creates threads on demand and reuses idle ones,
 * plus a main-thread Handler made lazily. ThreadPoolRunnable splits a job between a pool thread
 * and the main thread. executeEx runs onBackground on the pool and then posts onEnd through that
 * Handler, so onEnd always runs after onBackground has finished.
 */
package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's shared background threads. */
public final class ThreadPoolUtils {
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    private ThreadPoolUtils() {
    }

    /** Work for a pool thread (onBackground), then for the main thread (onEnd). */
    public abstract static class ThreadPoolRunnable {
        public abstract void onBackground();

        public void onEnd() {
        }
    }

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    public static void executeEx(Runnable runnable) {
        // Behaves the same as execute.
        pool.execute(runnable);
    }

    public static void executeEx(final ThreadPoolRunnable runnable) {
        final Handler handler = getMainHandler();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.onBackground();
                } finally {
                    // Posting from finally means onEnd runs even when onBackground throws; the
                    // exception still ends that pool task.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            runnable.onEnd();
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
