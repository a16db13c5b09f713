package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error of the SDK: the domain (the class that raised it), a code and a message. The cause may be
 * another GamebaseException, whose code is then the sub-error code.
 */
public class GamebaseException extends Exception {
    private final String domain;
    private final int code;

    public GamebaseException(@NonNull String domain, int code, @Nullable String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(@NonNull String domain, int code, @Nullable Throwable cause) {
        this(domain, code, cause == null ? null : cause.getMessage(), cause);
    }

    public GamebaseException(@NonNull String domain, int code, @Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    @NonNull
    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    /**
     * The exception as JSON: domain, code, message and the cause's JSON or text.
     */
    @NonNull
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("domain", domain);
            json.put("code", code);
            json.putOpt("message", getMessage());
            Throwable cause = getCause();
            if (cause instanceof GamebaseException) {
                json.put("error", new JSONObject(cause.toString()));
            } else if (cause != null) {
                json.put("error", cause.toString());
            }
        } catch (JSONException ignored) {
            // Only valid names and values are put above.
        }
        return json.toString();
    }
}
