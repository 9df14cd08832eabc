/*
 * Opens an HTTP connection with fixed timeouts: 15 seconds to connect and 30 seconds for each
 * read. openConnection does not connect, so the caller still sets the method and headers, and a
 * URL that is not HTTP or HTTPS fails the cast with ClassCastException.
 */
package com.alvaza.base.lib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {
    private HttpUtils() {
    }

    public static HttpURLConnection getHttpUrlConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }
}
