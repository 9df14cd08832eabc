/*
 * Lazily created, process-wide executor for matting tasks. It keeps 2 core threads, adds up to 2
 * more only once the 100-slot queue is full, lets those extra threads exit after 1 second idle,
 * and names each thread with a running counter.
 */
package com.alvaza.matting.internal;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MattingThreadPool {
    private static MattingThreadPool instance;

    public static MattingThreadPool instance() {
        if (null == instance) {
            instance = new MattingThreadPool();
        }
        return instance;
    }

    private final AtomicInteger threadCounter = new AtomicInteger();
    private ThreadPoolExecutor executor;

    private MattingThreadPool() {
        // When 4 threads are busy and 100 tasks are waiting, DiscardOldestPolicy drops the oldest
        // queued task silently, so its listeners never hear back.
        executor = new ThreadPoolExecutor(2, 4,
                1,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue(100),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r,
                                "VE matting thread pool-" + threadCounter.getAndIncrement());
                    }
                }, new ThreadPoolExecutor.DiscardOldestPolicy());

    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
