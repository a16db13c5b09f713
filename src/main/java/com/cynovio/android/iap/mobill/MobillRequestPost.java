/*
 * Base for POST requests to the IAP server. It leaves getUrl and getBody to subclasses and
 * supplies the headers, the 10-second timeouts and a signature built from the request and a
 * timestamp. getHeaders builds a fresh map on every call. toJsonString and toString render the
 * URL, headers and body for logging.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class MobillRequestPost implements HttpRequest {
    private final String appKey;
    private final Map<String, String> customHeaders;
    private final long requestTime;

    MobillRequestPost(@NonNull String appKey, @Nullable Map<String, String> customHeaders) {
        this.appKey = appKey;
        this.customHeaders = customHeaders;
        // The time is captured once, so the X-NHN-TCIAP-Requested header and the signature always
        // share the same timestamp, however many times getHeaders runs.
        this.requestTime = System.currentTimeMillis();
    }

    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (customHeaders != null) {
            headers.putAll(customHeaders);
        }

        // These are put after putAll, so a custom header with the same name, for example
        // Content-Type, is overwritten rather than kept.
        headers.put("Content-Type", "application/json");
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestTime));

        // If signing throws either caught exception, getSignature returns null and the request
        // goes out without the signature header.
        String signature = getSignature();
        if (signature != null) {
            headers.put("X-NHN-TCIAP-Signature", signature);
        }
        return headers;
    }

    @Override
    public int getConnectTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    public String getSignature() {
        try {
            return MobillSigner.sign(this, requestTime);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when building the JSON fails, so callers that log it must accept a null string.
     */
    public String toJsonString(int indentSpaces) {
        try {
            JSONObject json = new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("header", new JSONObject(getHeaders()))
                    .putOpt("body", new JSONObject(getBody()));

            return json.toString(indentSpaces);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "url: " + getUrl() + "\nheaders: " + getHeaders() + "\nbody: " + getBody();
    }
}
