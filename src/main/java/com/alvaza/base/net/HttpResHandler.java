package com.alvaza.base.net;

import com.alvaza.base.http.AsyncHttpResponseHandler;

/**
 * Handler of the asynchronous posts that HttpClient makes with a list of parameters.
 */
public abstract class HttpResHandler extends AsyncHttpResponseHandler {
}
