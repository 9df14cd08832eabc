/*
 * Receives a queued Call's result: an IOException or a response.
 */
package app.http;

import java.io.IOException;

import okhttp3.Response;

public interface Callback2 {
    void onFailure(Call call, IOException iOException);

    void onResponse(Call call, Response response);
}
