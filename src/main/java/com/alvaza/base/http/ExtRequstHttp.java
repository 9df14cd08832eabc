/*
 * Sends one POST synchronously with OkHttp's execute, so the caller's thread waits for the whole
 * exchange. The URL and body come from ExtUriRequest and the headers from NameValuePair. When a
 * handler is given, the result is also posted to it through AsyncHttpResponseHandler, so it
 * arrives on the main thread after doMake has returned or thrown.
 */
package com.alvaza.base.http;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs one request on the calling thread: the headers in list order, then the POST.
 */
public class ExtRequstHttp {

    private ExtRequstHttp() {
    }

    /**
     * Returns the response text of a 2xx answer and hands it to the handler when one is given.
     * Any other status throws IOException, which the handler also receives.
     */
    public static String doMake(Context context, OkHttpClient client, List<NameValuePair> headers,
                                ExtUriRequest request, AsyncHttpResponseHandler handler) throws IOException {
        Request.Builder builder = new Request.Builder().url(request.getUrl()).post(request.getBody());
        if (headers != null) {
            for (NameValuePair header : headers) {
                // addHeader appends rather than replaces, so two pairs with the same name both go
                // out.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // try-with-resources closes the response and its connection on every path, including the
        // throw below.
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            // The body is read before the status check, so an error status still consumes the
            // body; a missing body reads as "".
            String content = body != null ? body.string() : "";
            if (!response.isSuccessful()) {
                // This exception is caught by the catch below, so a non-2xx answer reaches the
                // handler's onFailure and is also rethrown to the caller.
                throw new IOException("HTTP " + response.code() + " " + request.getUrl());
            }
            if (handler != null) {
                handler.sendSuccess(response.code(), content);
            }
            return content;
        } catch (IOException e) {
            if (handler != null) {
                handler.sendFailure(e);
            }
            throw e;
        }
    }
}
