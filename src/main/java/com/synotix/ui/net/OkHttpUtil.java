package com.synotix.ui.net;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class OkHttpUtil {

    private OkHttpUtil() {
    }

    /**
     * Every request goes to the server that the Java system property server.url names (such as
     * http://127.0.0.1:8080): the scheme and host of the given address are replaced and its path
     * and query kept. Without the property the address stays as written. Read at each request.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int host = url.indexOf("://");
        int path = url.indexOf('/', host < 0 ? 0 : host + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    // get request
    public static void doGet(String url, Callback callback) {

        Request request = new Request.Builder()
                .url(serverUrl(url))
                .get()
                .build();
        getClient().newCall(request).enqueue(callback);
    }

    /**
     * Uses its own client with 5 second connect, read and write timeouts, so a slow time server
     * fails fast instead of waiting the minutes the shared settings allow.
     */
    public static void doGetNetTime(String url, Callback callback) {
        // 设置超时 5秒
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        // 请求
        Request request = new Request.Builder()
                .url(serverUrl(url))
                .get()
                .build();
        // 执行提交
        client.newCall(request).enqueue(callback);
    }

    // post request
    public static void doPost(String url, Callback callback, String jsonStr) {
        // The body is always sent as UTF-8 JSON; the caller must pass a string that is already
        // serialized.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request = new Request.Builder()
                .url(serverUrl(url))
                .post(body)
                .build();
        getClient().newCall(request).enqueue(callback);
    }

    // get OkHttpClient
    private static OkHttpClient getClient() {
        // Builds a new client on every call, so no connection pool or dispatcher is shared between
        // requests; reads and writes may take up to 120 seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
    }

}
