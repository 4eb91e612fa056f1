/**
 * Stand-in for the network helper library's HqkOkHttpHelper (not served by any registry):
 * GET and form POST handed on to OkHttp 3.14.9, run asynchronously. Every HTTP reply (any status)
 * reaches onHqkResponse(status, bodyText) and a failed call reaches onHqkError(-1, message), both
 * on the main thread. Timeouts come from the static setters.
 */
package com.hqk.okhttp.helper;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HqkOkHttpHelper {

    public interface HqkOkHttpListener {
        void onHqkResponse(int requestCode, Object response);

        void onHqkError(int requestCode, Object errorInfo);

        void inHqkProgress(Object progressInfo);
    }

    private static int connectionTime = 10 * 1000;
    private static int writeTime = 10 * 1000;
    private static int readTime = 10 * 1000;
    private static OkHttpClient client;

    public static synchronized void setConnectionTime(int ms) {
        connectionTime = ms;
        client = null;
    }

    public static synchronized void setWriteTime(int ms) {
        writeTime = ms;
        client = null;
    }

    public static synchronized void setReadTime(int ms) {
        readTime = ms;
        client = null;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectionTime, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTime, TimeUnit.MILLISECONDS)
                    .readTimeout(readTime, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    public static void getWebDataByGet(String url, HqkOkHttpListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (Exception e) {
            deliverError(listener, e);
            return;
        }
        send(request, listener);
    }

    public static void getWebDataByPost(String url, HqkOkHttpListener listener, Map<String, String> params) {
        Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null) continue;
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (Exception e) {
            deliverError(listener, e);
            return;
        }
        send(request, listener);
    }

    private static void send(Request request, final HqkOkHttpListener listener) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int status = response.code();
                final String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliverError(listener, e);
                    return;
                } finally {
                    response.close();
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onHqkResponse(status, body);
                    }
                });
            }
        });
    }

    private static void deliverError(final HqkOkHttpListener listener, final Exception e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onHqkError(-1, e.getMessage() != null ? e.getMessage() : e);
                }
            }
        });
    }

    private static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
