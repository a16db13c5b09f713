/*
 * Fetches an app key's logger settings from the log collector with an HTTP GET and turns the reply
 * into a SettingsResponse. fetchSettings builds the address through LogApiConfig.getUrl and opens
 * a connection with ten-second connect and read timeouts. It reads the body through readBody and
 * rejects any status outside 2xx with a SettingsException that carries the status and body. I/O
 * failures are wrapped in SettingsException, while a body that is not valid JSON escapes as
 * JSONException. Once opened, the connection is disconnected in finally on every path.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.InternalLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the log collector other than sending logs.
 */
public final class ApiClient {
    private static final String TAG = "LoggerApiClient";
    private static final int TIMEOUT_MILLIS = 10000;

    private ApiClient() {
    }

    /**
     * Fetches the app key's logger settings. Blocking: call it from a worker thread.
     */
    @NonNull
    public static SettingsResponse fetchSettings(@NonNull ApiVersion apiVersion, @NonNull ServiceZone zone,
                                                 @NonNull String appKey) throws SettingsException, JSONException {
        HttpURLConnection connection = null;
        try {
            // The key is URL-encoded so that it stays one path segment; for example, "a/b" becomes
            // "a%2Fb".
            URL url = LogApiConfig.getUrl(zone, apiVersion,
                    "appkeys/" + URLEncoder.encode(appKey, "UTF-8") + "/settings");
            InternalLog.d(TAG, "GET " + url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");

            // The status is read before the body because readBody needs it to pick the error
            // stream or the input stream.
            int code = connection.getResponseCode();
            String body = readBody(connection, code);
            InternalLog.d(TAG, "HTTP " + code + " " + body);
            // Integer division keeps the 2xx range: 204 / 100 is 2 and passes, while 304 / 100 is
            // 3 and throws.
            if (code / 100 != 2) {
                throw new SettingsException("HTTP " + code + ": " + body);
            }
            return new SettingsResponse(new JSONObject(body));
        } catch (IOException e) {
            throw new SettingsException("Cannot reach the log collector: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The response body, or the error body for a failure code.
     */
    @NonNull
    public static String readBody(@NonNull HttpURLConnection connection, int code) throws IOException {
        // Only codes of 400 and up read the error stream, which can be null when the error has no
        // body. A 3xx code still reads the input stream.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character that is
            // split across two 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closing in finally releases the stream even when a read throws.
            in.close();
        }
    }
}
