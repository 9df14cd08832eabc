/*
 * A cancellable request that runs synchronously or is queued with a callback.
 */
package app.http;

import okhttp3.Response;

public interface Call extends Cloneable {
    void enqueue(Callback2 callback);

    void cancel();

    Response execute();
}
