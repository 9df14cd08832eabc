/*
 * Interceptors receive a Chain that gives the call, the request, and proceed, which yields a
 * Response.
 */
package app.http;

import okhttp3.Request;
import okhttp3.Response;

public interface Interceptor {
    Response intercept(Chain chain);

    public interface Chain {
        Call call();

        Response proceed(Request request);

        Request request();
    }
}
