/*
 * Moves batches of logs off the caller's thread to a single daemon worker that posts them. The
 * queue holds at most 64 batches, and the worker started by start takes one at a time and passes
 * it to transmit. The callback is read into a local once per send or transmit, so setCallback may
 * run at any time.
 */
package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.api.ApiClient;
import com.cynovio.android.logger.api.LogApiConfig;
import com.cynovio.android.util.Json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends batches of logs to the log collector, one POST of a JSON array per batch, on its own
 * thread. send() queues a batch (blocking while the queue is full) and reports it saved; the
 * collector's answer then gives onSuccess or onError for the whole batch.
 */
public class LogSender {
    public interface Callback {
        void onSave(List<LogData> list);

        void onError(List<LogData> list, Exception exception);

        void onSuccess(List<LogData> list);
    }

    private static final String TAG = "LogSender";
    /**
     * When 64 batches are waiting, send blocks in put until the worker takes one.
     */
    private static final int MAX_PENDING_BATCHES = 64;
    private static final int TIMEOUT_MILLIS = 10000;

    private final URL url;
    private final BlockingQueue<List<LogData>> queue = new LinkedBlockingQueue<>(MAX_PENDING_BATCHES);
    private volatile Callback callback;

    /**
     * @param projectName the app key, which each log carries as its project name
     */
    public LogSender(@NonNull Context context, @NonNull ApiVersion apiVersion,
                     @NonNull ServiceZone serviceZone, @NonNull String projectName) throws MalformedURLException {
        // The collector URL is built once here from the zone, the API version and the "log" path.
        this.url = LogApiConfig.getUrl(serviceZone, apiVersion, "log");
    }

    /**
     * Without a zone, logs go to the REAL zone's collector.
     */
    public LogSender(@NonNull Context context, @NonNull String projectKey,
                     @NonNull ApiVersion apiVersion, @NonNull String projectName) throws MalformedURLException {
        this(context, apiVersion, ServiceZone.REAL, projectName);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    List<LogData> list;
                    try {
                        // Batches are posted one at a time in queue order, so a slow collector
                        // holds up the later batches for as long as the timeouts allow.
                        list = queue.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    transmit(list);
                }
            }
        }, "LogSender");
        thread.setDaemon(true);
        thread.start();
    }

    public void send(@NonNull List<LogData> list) throws InterruptedException {
        // Reported before queueing, so onSave always comes before the batch's result.
        Callback callback = this.callback;
        if (callback != null) {
            callback.onSave(list);
        }
        queue.put(list);
    }

    @SuppressWarnings("unchecked")
    private void transmit(List<LogData> list) {
        Callback callback = this.callback;
        HttpURLConnection connection = null;
        try {
            // One send time is taken for the whole batch before serializing, so every log in a
            // single POST carries the same value.
            long sendTime = System.currentTimeMillis();
            JSONArray body = new JSONArray();
            for (LogData data : list) {
                // The listener may be reading the data on another thread.
                synchronized (data) {
                    data.setSendTime(sendTime);
                    body.put(new Json((Map<String, Object>) data).toJsonObject());
                }
            }
            InternalLog.d(TAG, "POST " + url + " " + body);

            connection = (HttpURLConnection) url.openConnection();
            // The 10-second limit applies separately to connecting and to reading.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            String response = ApiClient.readBody(connection, code);
            InternalLog.d(TAG, "HTTP " + code + " " + response);
            // An empty body gives no header. A body that is not a JSON object makes the JSONObject
            // constructor throw, and the catch below turns that into onError.
            JSONObject header = response.isEmpty() ? null : new JSONObject(response).optJSONObject("header");
            // Success needs all three: a 2xx code, a header object, and isSuccessful true in that
            // header. For example, HTTP 200 with isSuccessful false still fails, with a message
            // built from resultCode and resultMessage.
            if (code / 100 != 2 || header == null || !header.optBoolean("isSuccessful")) {
                String message = header == null ? response : header.optInt("resultCode") + " " + header.optString("resultMessage");
                throw new IOException("The log collector refused the logs: HTTP " + code + ", " + message);
            }
            if (callback != null) {
                callback.onSuccess(list);
            }
        } catch (Exception e) {
            InternalLog.w(TAG, "Failed to send logs: " + e);
            if (callback != null) {
                callback.onError(list, e);
            }
        } finally {
            // Disconnects on success and on failure alike, but only if a connection was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
