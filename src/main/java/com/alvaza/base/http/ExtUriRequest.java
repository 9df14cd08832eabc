/*
 * Builds the POST body once, in the constructor, from either a JSON text or name/value pairs. The
 * body is form-encoded, and ExtRequstHttp.doMake later reads the URL and body through the getters.
 */
package com.alvaza.base.http;

import java.util.Collection;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A POST to one URL, with either a JSON text or form parameters as its body.
 */
public class ExtUriRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final String url;
    private final RequestBody body;

    public ExtUriRequest(String url, String json) {
        this.url = url;
        // A null JSON text becomes an empty body that still carries the JSON content type.
        this.body = RequestBody.create(json != null ? json : "", JSON);
    }

    public ExtUriRequest(String url, NameValuePair... params) {
        this.url = url;
        FormBody.Builder form = new FormBody.Builder();
        // An explicit null array, as opposed to no arguments, gives an empty form instead of
        // failing.
        if (params != null) {
            for (NameValuePair pair : params) {
                form.add(pair.getKey(), pair.getValue());
            }
        }
        this.body = form.build();
    }

    public ExtUriRequest(String url, Collection<NameValuePair> params) {
        // A null collection throws NullPointerException here, unlike a null array in the varargs
        // constructor.
        this(url, params.toArray(new NameValuePair[0]));
    }

    public String getUrl() {
        return url;
    }

    public RequestBody getBody() {
        return body;
    }
}
