/*
 * Static HTTP helper that sends GET, POST, JSON and multipart upload requests through a lazily
 * built synchronous OkHttp client, and asynchronous posts through one shared AsyncHttpClient. Most
 * requests take their headers from buildHeaders, which joins the stored init params, a freshly
 * signed Appkey/Timestamp/Nonce/Signature set built from appKey and appSecret, and the user header
 * list. init and setHeaderList replace those stored lists and also push them to the async client
 * through applyHeaders, so init(key, secret) must run before requests will carry the auth headers.
 * get, post, PostJson and postFile catch exceptions and return null or an empty string instead of
 * throwing.
 */
package com.alvaza.base.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.AsyncHttpClient;
import com.alvaza.base.http.AsyncHttpResponseHandler;
import com.alvaza.base.http.ExtRequstHttp;
import com.alvaza.base.http.ExtUriRequest;
import com.alvaza.base.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {
    protected static final String     TAG             = "com.alvaza.base.net.HttpClient";
    /**
     * Hosts in this array are rejected by the hostname verifier of the sync client before the
     * default verifier is consulted.
     */
    private static        String[]   blockedHosts    = new String[0];
    /**
     * Created on first use by getAsyncClient and kept afterwards, even after ShutDown.
     */
    protected static      AsyncHttpClient  mHttpClient;
    /**
     * Built once by getSyncClient; it stays null if SSL setup throws, and the next call then tries
     * again.
     */
    protected static      OkHttpClient mSyncHttpClient;
    /**
     * User headers set through setHeaderList; buildHeaders places them after the init params and
     * the signed auth headers.
     */
    private static        ArrayList<NameValuePair> headerList = new ArrayList<NameValuePair>();
    /**
     * Base parameters replaced by init; they come first in every list that buildHeaders or
     * applyHeaders produces.
     */
    private static        ArrayList<NameValuePair> initParams = new ArrayList<NameValuePair>();
    /**
     * When non-empty, buildAuthHeaders adds Timestamp, Nonce and Signature; when empty, those
     * three headers are left out.
     */
    private static        String     appSecret;
    private static        String     appKey;
    
    /**
     * 上传回掉
     */
    public interface IUploadProgress {
        void onProgress(int progress);

    }

    protected HttpClient() {
    }

    /**
     * Sends the params as one JSON object body through ExtRequstHttp.doMake on the sync client,
     * with freshly built headers; on any exception it returns the empty string, not null.
     */
    public static String PostJson(String url, NameValuePair... params) {
        String result = "";
        try {
            result = ExtRequstHttp.doMake(null, getSyncClient(),
                    buildHeaders(), new ExtUriRequest(url,
                            toJsonString(params)), null);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shuts the async client down and clears the init params, but mHttpClient keeps its reference,
     * so later calls to getAsyncClient return the same instance; headerList, appKey and appSecret
     * are left as they are.
     */
    public static void ShutDown() throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException {
        getAsyncClient().shutdown();
        initParams.clear();
    }

    /**
     * 异步获取网页请求流
     *
     * @param context
     * @param url
     * @param responseHandler
     * @param params
     */
    public static void asyncPost(final Context context, String url,
                                 AsyncHttpResponseHandler responseHandler,
                                 NameValuePair... params)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // buildHeaders runs on each call, so every async post gets its own nonce, timestamp and
        // signature instead of reusing the set from an earlier request.
        getAsyncClient().AsyncPost(context, url, responseHandler,
                buildHeaders(), params);
    }

    // asyn post json;
    public static void asyncPostJson(String url,
                                     AsyncHttpResponseHandler responseHandler,
                                     NameValuePair... params)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // Unlike asyncPost, the params are sent as one JSON string made by toJsonString, and no
        // context is passed, so cancelAsyncPost cannot select these requests by Activity.
        getAsyncClient().AsyncPostJson(null, url, buildHeaders(),
                responseHandler, toJsonString(params));
    }


    /**
     * 构造请求的Builder 并将配置好的 header 添加到Builder中
     */
    private static Request.Builder newRequestBuilder() {
        // Each built header, including the new signature, becomes an HTTP header on the builder;
        // get is the caller.
        ArrayList<NameValuePair> params = buildHeaders();
        Request.Builder builder = new Request.Builder();
        addFormParams(builder, params);
        return builder;
    }

    /**
     * Synchronized so that concurrent first calls do not create two AsyncHttpClient instances.
     */
    private static synchronized AsyncHttpClient getAsyncClient()
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
        }
        return mHttpClient;
    }

    public static void cancelAsyncPost(Activity context)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // Only requests started with a matching context are cancelled; the asyncPost overloads
        // that pass null as context are not tied to any Activity.
        getAsyncClient().cancelRequests(context, true);
    }

    /**
     * 检测地址是否有返回
     *
     * @param url
     */
    public static boolean checkUrlByGetMethod(String url) throws KeyStoreException,
            NoSuchProviderException {


        try {
            // A plain GET with no headers from buildHeaders, so no auth headers or user headers
            // are sent.
            Request request = new Request.Builder().url(url).build();
            Response response = getSyncClient().newCall(request).execute();

            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                long length = body.contentLength();
                body.close();
                // contentLength is -1 when the server sends no length, such as a chunked response,
                // so that case returns false even with status 200; a response with length 0 also
                // returns false.
                return length > 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 同步HTTPclient
     *
     * @return
     * @throws KeyStoreException
     * @throws NoSuchProviderException
     */
    private static synchronized OkHttpClient getSyncClient() throws KeyStoreException, NoSuchProviderException {
        try {
            if (mSyncHttpClient == null) {
                // The 20-second connect, read and write timeouts apply to every request sent
                // through the shared sync client.
                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                builder.connectTimeout(20L, TimeUnit.SECONDS)
                        .readTimeout(20L, TimeUnit.SECONDS)
                        .writeTimeout(20L, TimeUnit.SECONDS);
                TrustManager[] trustManagers = SSLFactory.getManager();
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());
                // The cast assumes that the first entry returned by SSLFactory.getManager is an
                // X509TrustManager; OkHttp needs that manager alongside the socket factory.
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager).hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostName, SSLSession session) {

                        // An empty host name or a host listed in blockedHosts is refused; any
                        // other host is checked by HttpsURLConnection's default verifier against
                        // the session certificate.
                        if (TextUtils.isEmpty(hostName))
                            return false;

                        if (Arrays.asList(blockedHosts).contains(hostName))
                            return false;

                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
                    }
                });
                mSyncHttpClient = builder.build();

            }
        } catch (KeyManagementException e) {
            // A failed SSL setup is only printed, so the method returns null and callers fail with
            // an exception that their own catch blocks handle.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return mSyncHttpClient;
    }

    private static void applyHeaders() throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException {
        // Gives the async client the init params followed by the user headers, without the signed
        // auth set; the async methods add that set on each request through buildHeaders.
        ArrayList<NameValuePair> mList = new ArrayList<NameValuePair>();
        for (int i = 0; i < initParams.size(); i++) {
            mList.add(initParams.get(i));
        }

        for (int i = 0; i < headerList.size(); i++) {
            mList.add(headerList.get(i));
        }
        getAsyncClient().setHeader(mList);
    }

    // app key secret sign
    private static ArrayList<NameValuePair> buildAuthHeaders() {
        // Masking with Long.MAX_VALUE clears the sign bit, so the nonce is never negative; for
        // example, nextLong returning -1 gives 9223372036854775807.
        String nonce = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        // create timestamp
        ArrayList<NameValuePair> headerList = new ArrayList<NameValuePair>();

        if (!TextUtils.isEmpty(appKey)) {
            // Appkey is sent whenever a key is set, even when no secret is set and so no signature
            // is added.
            headerList.add(new NameValuePair("Appkey", appKey));
        }

        if (!TextUtils.isEmpty(appSecret)) {
            // Milliseconds since the epoch as a decimal string; the same string goes into the
            // Timestamp header and into the signed text, so the two always match.
            String timestamp = Long.toString(System.currentTimeMillis());
            headerList.add(new NameValuePair("Timestamp", timestamp));

            //create signature
            String signature = SHA1.toSHA1(appSecret + nonce + timestamp);
            headerList.add(new NameValuePair("Nonce", nonce));
            headerList.add(new NameValuePair("Signature", signature));
        }
        return headerList;
    }

    // init params + auth headers + user headers

    private static ArrayList<NameValuePair> buildHeaders() {
        // Order is init params, then freshly signed auth headers, then user headers. The signed
        // set is made here for each request and is not kept in initParams.
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

        //add init params;
        for (int i = 0; i < initParams.size(); i++) {
            headers.add(initParams.get(i));
        }

        //add auth headers;
        ArrayList<NameValuePair> authHeaders = buildAuthHeaders();
        for (int i = 0; i < authHeaders.size(); i++) {
            headers.add(authHeaders.get(i));
        }

        //add user headers;
        for (int i = 0; i < headerList.size(); i++) {
            headers.add(headerList.get(i));
        }

        return headers;
    }

    /**
     * Sends the params as a query string, with no extra headers beyond those from buildHeaders.
     */
    public static String get(String url, NameValuePair... params) {
        return get(url, null, params);
    }

    public static void init(NameValuePair... params)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // Clears first, so init() with no arguments or with null leaves the init params empty.
        initParams.clear();
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                initParams.add(params[i]);
            }
        }
        // Pushes the new list to the async client at once; the sync requests read initParams
        // directly through buildHeaders.
        applyHeaders();
    }

    public static String post(String url, NameValuePair... params) {
        return post(url, null, params);
    }

    public static String postFile(IUploadProgress callback, String url,
                                  List<NameValuePair> files) {
        // Passes null as the varargs array, which postFile handles by skipping the form-field
        // loop.
        return postFile(callback, url, files, null);
    }

    // perpare headers
    public static void setHeaderList(List<NameValuePair> headers)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // Items are copied one by one, so later changes to the caller's list do not change the
        // stored headers; null or an empty list clears them.
        headerList.clear();
        if (headers != null && headers.size() > 0) {
            for (int i = 0, j = headers.size(); i < j; i++) {
                headerList.add(headers.get(i));
            }
        }
        applyHeaders();
    }

    /**
     * Replaces the init params and applies them to the async client.
     *
     * @param headers
     * @throws KeyManagementException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    private static void setInitParams(ArrayList<NameValuePair> headers)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        initParams.clear();
        initParams.addAll(headers);
        applyHeaders();
    }

    /**
     * asyn post call
     *
     * @param url
     * @param params
     */
    public static void asyncPost(String url, HttpResHandler responseHandler,
                                 ArrayList<NameValuePair> params)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // Same as the other asyncPost overloads but takes HttpResHandler and an ArrayList of
        // params.
        getAsyncClient().AsyncPost(null, url, responseHandler, buildHeaders(),
                params);
    }

    /**
     * get url
     *
     * @param url
     * @param params
     * @return
     */
    public static String get(String url, List<NameValuePair> files,
                             NameValuePair... params) {
        String retValue = null;
        try {
            OkHttpClient httpClient = getSyncClient();
            Request.Builder builder = newRequestBuilder();
            // Each pair in files is added as an extra request header after the built headers, not
            // as a form part or upload.
            if (files != null && files.size() > 0) {
                HttpClient.addFormParams(builder, files);
            }
            url = buildUrl(url, params);
            Request request = builder.url(url).build();
            Response response = httpClient.newCall(request).execute();
            // A non-2xx status, like an empty body, gives null, the same as a failure.
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    retValue = body.string();
                }
            }
            return retValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * post url
     *
     * @param url
     * @param params
     * @return
     */
    public static String post(String url, List<NameValuePair> files,
                              NameValuePair... params) {

        // Unlike PostJson, the params go to ExtUriRequest as pairs, not as a JSON string.
        ExtUriRequest request = new ExtUriRequest(url, params);
        ArrayList<NameValuePair> headers = buildHeaders();
        if (files != null && files.size() > 0) {
            // The files list is appended after the built headers and passed to doMake as part of
            // the same header list.
            headers.addAll(files);
        }
        try {
            return ExtRequstHttp.doMake(null, getSyncClient(), headers,
                    request, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Upload file
     *
     * @param callback
     * @param url
     * @param files
     * @param params
     * @return
     */
    public static String postFile(IUploadProgress callback, String url,
                                  List<NameValuePair> files, NameValuePair... params) {

        String retValue = null;
        try {
            // createRequest throws when the URL cannot be parsed; the catch below turns that into
            // a null return.
            final Request.Builder builder = createRequest(url);
            if (builder == null) {
                return null;
            }

            MultipartBody.Builder muBuilder = new MultipartBody.Builder();
            muBuilder.setType(MultipartBody.FORM);
            // params
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    NameValuePair pair = params[i];
                    // Plain form fields are added before file parts, so they come first in the
                    // multipart body.
                    muBuilder.addFormDataPart(pair.getKey(), pair.getValue());
                }
            }

            // files
            for (int i = 0, j = files.size(); i < j; i++) {
                NameValuePair pair = files.get(i);
                File file = new File(pair.getValue());
                // The part uses the file's own name as filename and no media type; the path in
                // getValue is not checked, so a missing file fails when the body is written during
                // execute.
                muBuilder.addFormDataPart(pair.getKey(), file.getName(), RequestBody.create(null, file));
            }

            MultipartBody body = muBuilder.build();

            Request request = builder.post(body).build();
            // A new client is built on each upload, with 50-second connect and read timeouts,
            // instead of the shared sync client and its hostname verifier.
            OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(50L, TimeUnit.SECONDS).readTimeout(50L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).build();
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    retValue = responseBody.string();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return retValue;
    }


    // asyn post http call back
    public static void asyncPost(String url,
                                 AsyncHttpResponseHandler responseHandler,
                                 NameValuePair... params)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        getAsyncClient().AsyncPost(null, url, responseHandler,
                buildHeaders(), params);
    }

    // async post with handler
    public static void asyncPost(String url,
                                 AsyncHttpResponseHandler responseHandler,
                                 HashMap<String, String> params)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // The HashMap params are handed to AsyncPost unchanged, together with freshly built
        // headers.
        getAsyncClient().AsyncPost(null, url, responseHandler,
                buildHeaders(), params);
    }

    /**
     * 遍历参数列表，依次将键值作为 header 添加到 request 中
     */
    private static void addFormParams(Request.Builder builder,
                                      List<NameValuePair> params) {
        if (params != null) {
            for (int i = 0, j = params.size(); i < j; i++) {
                NameValuePair param = params.get(i);
                // addHeader appends rather than replaces, so a key that appears twice, such as one
                // in both init params and user headers, is sent twice.
                builder.addHeader(param.getKey(), param.getValue());
            }
        }
    }

    public static void asyncPost(String url,
                                 AsyncHttpResponseHandler responseHandler,
                                 ArrayList<NameValuePair> files,
                                 NameValuePair... params)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // Built headers are used only when files is null; a non-null list is sent in their place,
        // so the init params, user headers and signed auth set are left out.
        if (files == null) {
            files = buildHeaders();
        }
        getAsyncClient().AsyncPost(null, url, responseHandler,
                files, params);
    }

    public static void init(String key, String secret)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // Setting the key and secret alone signs every later request made through buildHeaders,
        // because the signature is computed per request.
        appKey = key;
        appSecret = secret;
        // Clears the init params; the signed headers are built afresh for each request.
        setInitParams(new ArrayList<NameValuePair>());
    }


    private static String buildUrl(String url, NameValuePair... params) {

        StringBuffer sb = new StringBuffer();

        if (params != null && params.length > 0) {
            boolean flag = true;
            // No encoding is done, and "?" is added even when the url already has a query; for
            // example, "/list" with (page, 1) and (size, 20) gives "/list?page=1&size=20".
            sb.append(url + "?");
            for (NameValuePair pair : params) {
                if (flag) {
                    sb.append(pair.getKey() + "=" + pair.getValue());
                    flag = false;
                } else {
                    sb.append("&" + pair.getKey() + "=" + pair.getValue());
                }
            }
        } else {
            sb.append(url);
        }

        return sb.toString();
    }

    public static String post(String url, String data) {
        try {
            // Unlike post(url, files, params), this overload returns the empty string on failure,
            // not null.
            return ExtRequstHttp.doMake(null, getSyncClient(), buildHeaders(), new ExtUriRequest(url, data), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将 NameValuePair 中所有数据变为json格式
     *
     * @param params
     * @return
     */
    private static String toJsonString(NameValuePair... params) {
        JSONObject json = new JSONObject();
        if (params != null && params.length > 0) {
            try {
                // JSONObject.put replaces an existing key, so for (a, 1) then (a, 2) the result is
                // {"a":"2"}; a JSONException ends the loop, and the pairs added before it are
                // still returned.
                for (NameValuePair param : params) {
                    json.put(param.getKey(), param.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * 为upload file做准备  header 和 url的设置
     */
    private static Request.Builder createRequest(String url) {
        // url throws IllegalArgumentException for an unparseable address, so callers must catch
        // it; postFile does.
        Request.Builder builder = new Request.Builder()
                .url(url);
        builder.addHeader("Connection", "Keep-Alive"); //通知服务器，连接保持开启。以便后续的请求。
        builder.addHeader("Charset", "UTF-8"); //告知后端服务用的编码格式
        // The built headers come after Connection and Charset, so a built header with either name
        // adds a second value, not a replacement.
        addFormParams(builder, buildHeaders()); //添加公共 header
        return builder;
    }
}
