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

    // get request
    public static void doGet(String url, Callback callback) {

        Request request = new Request.Builder()
                .url(url)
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
                .url(url)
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
                .url(url)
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
