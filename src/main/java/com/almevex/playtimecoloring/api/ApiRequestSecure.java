/*
 * Runs HTTP calls on a shared background pool and posts the outcome to the main thread. open
 * applies the base-URL override from url() and sets timeouts. read returns the whole body, or
 * throws for error statuses. DownloadTask also uses open and read directly. request chains them,
 * with an optional JSON POST in between, and calls exactly one listener method through the
 * main-thread handler.
 */
package com.almevex.playtimecoloring.api;

import android.content.Context;
import android.os.Handler;

import com.almevex.playtimecoloring.BuildConfig;
import com.almevex.playtimecoloring.interfaces.OnTaskCompleted;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ApiRequestSecure {
    // Replaces the start of BuildConfig.BASE_URL in every request and download, e.g. "http://127.0.0.1:3050/".
    private static final String BASE_URL_PROPERTY = "playtime.base_url";

    /**
     * A cached pool reuses idle threads and adds more when all are busy. Daemon threads do not
     * keep the JVM alive.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "api-request");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler handler;

    public ApiRequestSecure(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Rewrites only when the system property is set and the URL begins with BuildConfig.BASE_URL.
     * For example, BASE_URL followed by "cats.json" becomes the property value followed by
     * "cats.json". A null URL, or one with another prefix, is returned unchanged.
     */
    public static String url(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base != null && url != null && url.startsWith(BuildConfig.BASE_URL)) {
            return base + url.substring(BuildConfig.BASE_URL.length());
        }
        return url;
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(url)).openConnection();
        // Allows 15 s to connect and 30 s between reads. A stalled call then fails and ends in
        // onTaskFailed.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    static byte[] read(HttpURLConnection connection) throws IOException {
        // Statuses of 400 and above become IOExceptions, so callers handle them the same way as
        // network errors.
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        connection.disconnect();
        return out.toByteArray();
    }

    /**
     * method 0 is a GET, 1 a POST of the JSON body. The listener is called on the main thread.
     */
    public void request(Context context, int method, String url, JSONObject body, OnTaskCompleted listener) {
        // Any method other than 1 is sent as the connection's default GET. Any exception,
        // including a null body on a POST, ends in onTaskFailed.
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = open(url);
                if (method == 1) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                String result = new String(read(connection), StandardCharsets.UTF_8);
                handler.post(() -> listener.onTaskCompleted(result));
            } catch (Exception e) {
                handler.post(listener::onTaskFailed);
            }
        });
    }
}
