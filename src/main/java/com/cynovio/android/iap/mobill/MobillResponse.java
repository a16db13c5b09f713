/*
 * Parses a raw server reply into the whole JSON object, its header and an optional
 * result.traceError. Getters expose the header's result code and message and the trace error's
 * code and message. A reply counts as successful only when resultCode is 0 and header.isSuccessful
 * is true.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

// 응답 정보를 가진다.
class MobillResponse {
    private final String rawJson;
    private final JSONObject header;
    private final JSONObject json;
    private JSONObject traceError;

    MobillResponse(String rawJson) throws JSONException {
        this.rawJson = rawJson;
        json = new JSONObject(this.rawJson);
        // getJSONObject throws JSONException when header is absent, so replies without a header
        // fail construction instead of producing a response.
        header = json.getJSONObject("header");
        JSONObject result = json.optJSONObject("result");
        if (result != null) {
            traceError = result.optJSONObject("traceError");
        }
    }

    @NonNull
    public JSONObject getJSONObject() {
        return json;
    }

    int getCode() {
        // A missing or null resultCode reads as 9, which isSuccessful then treats as failure.
        return header.isNull("resultCode") ? 9 : header.optInt("resultCode", 9);
    }

    @Nullable
    String getMessage() {
        return header.isNull("resultMessage") ? null : header.optString("resultMessage", null);
    }

    boolean hasTraceError() {
        return traceError != null;
    }

    int getTraceErrorCode() {
        // Returns 0 when there is no trace error. It returns -1 when a trace error exists but its
        // code is missing or null.
        if (traceError != null) {
            return traceError.isNull("code") ? -1 : traceError.optInt("code", -1);
        }
        return 0;
    }

    @Nullable
    String getTraceErrorMessage() {
        return traceError == null || traceError.isNull("message")
                ? null : traceError.optString("message", null);
    }

    boolean isSuccessful() {
        // optBoolean gives false for a missing flag, so a code of 0 alone is not enough to count
        // as success.
        return getCode() == 0 && header.optBoolean("isSuccessful");
    }

    boolean isFailure() {
        return !isSuccessful();
    }

    public String toJsonString(int indentSpaces) {
        try {
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return rawJson;
    }
}
