/*
 * Turns each AsyncPost or AsyncPostJson call into an ExtUriRequest and hands it to send. send
 * merges the headers and submits ExtRequstHttp.doMake to a cached thread pool. Futures are grouped
 * by the Context that started them, so cancelRequests can cancel one context's requests together.
 * The client headers and the request map are both guarded by the object lock, through the
 * synchronized methods.
 */
package com.alvaza.base.http;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Runs POST requests on a pool of background threads and reports each to its handler. The headers
 * set on the client go out before the headers of each request.
 */
public class AsyncHttpClient {
    /**
     * One OkHttpClient with 20 s connect, read and write timeouts serves every request.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS)
            .build();
    /**
     * Cached pool: idle threads are reused, and a new thread is made whenever none is free, with
     * no upper limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Keyed weakly by Context, so this map alone does not keep a context alive.
     */
    private final Map<Context, List<Future<?>>> requestMap = new WeakHashMap<>();
    private final List<NameValuePair> clientHeaders = new ArrayList<>();

    public synchronized void setHeader(List<NameValuePair> headers) {
        // Replaces rather than adds; null clears every client header.
        clientHeaders.clear();
        if (headers != null) {
            clientHeaders.addAll(headers);
        }
    }

    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler responseHandler,
                          List<NameValuePair> headers, NameValuePair... params) {
        send(context, headers, new ExtUriRequest(url, params), responseHandler);
    }

    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler responseHandler,
                          List<NameValuePair> headers, List<NameValuePair> params) {
        send(context, headers, new ExtUriRequest(url, params), responseHandler);
    }

    public void AsyncPost(Context context, String url, AsyncHttpResponseHandler responseHandler,
                          List<NameValuePair> headers, HashMap<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<>();
        // Parameter order follows the map's iteration order, and a HashMap gives no fixed order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        send(context, headers, new ExtUriRequest(url, pairs), responseHandler);
    }

    public void AsyncPostJson(Context context, String url, List<NameValuePair> headers,
                              AsyncHttpResponseHandler responseHandler, String json) {
        send(context, headers, new ExtUriRequest(url, json), responseHandler);
    }

    /**
     * Cancels the requests started with this context that have not finished.
     */
    public synchronized void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        // The entry is removed first, so a second call finds nothing, and requests started later
        // with the same context begin a new list.
        List<Future<?>> futures = requestMap.remove(context);
        if (futures != null) {
            for (Future<?> future : futures) {
                // Cancelling a finished future has no effect. With mayInterruptIfRunning false, a
                // request already running is left to complete.
                future.cancel(mayInterruptIfRunning);
            }
        }
    }

    /**
     * Stops the threads; the client takes no request after this.
     */
    public void shutdown() {
        // Queued requests never run and running threads are interrupted; a later send makes submit
        // throw RejectedExecutionException.
        executor.shutdownNow();
    }

    private synchronized void send(Context context, List<NameValuePair> headers,
                                   final ExtUriRequest request, final AsyncHttpResponseHandler handler) {
        // Header snapshot taken under the lock, so a later setHeader does not change a queued
        // request. Client headers come first, then the call's own.
        final List<NameValuePair> all = new ArrayList<>(clientHeaders);
        if (headers != null) {
            all.addAll(headers);
        }
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ExtRequstHttp.doMake(null, client, all, request, handler);
                } catch (IOException ignore) {
                    // the handler has been told
                }
            }
        });
        // With a null context the request still runs, but cancelRequests can never reach it.
        if (context != null) {
            List<Future<?>> futures = requestMap.get(context);
            if (futures == null) {
                futures = new ArrayList<>();
                requestMap.put(context, futures);
            }
            // Finished futures stay in the list until cancelRequests removes the context's entry.
            futures.add(future);
        }
    }
}
