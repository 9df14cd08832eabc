/*
 * Delivers a request's outcome to overridable callbacks on the main thread. sendSuccess and
 * sendFailure may be called from any thread; each posts a Runnable, so onSuccess or onFailure runs
 * later, after the caller has moved on. Both callbacks do nothing unless a subclass overrides
 * them.
 */
package com.alvaza.base.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the outcome of an asynchronous request on the main thread.
 */
public abstract class AsyncHttpResponseHandler {
    /**
     * Bound to the main looper when the object is built, so building a handler on a worker thread
     * still delivers to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(Throwable error) {
    }

    void sendSuccess(final int statusCode, final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, content);
            }
        });
    }

    void sendFailure(final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(error);
            }
        });
    }
}
