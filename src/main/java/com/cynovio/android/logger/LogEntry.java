/*
 * Holds one log record as a map under the keys that LogData and DataLogger read, plus an optional
 * separate map of user fields. The Builder supplies defaults, keeps them when a setter gets null
 * or empty input, and hands each entry its values; the constructor stamps the creation time. The
 * copy constructor duplicates both maps, and toString renders the data as indented JSON with the
 * user fields nested under userFields.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Json;
import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LogEntry represents a single log entry.
 */
public class LogEntry {
    /**
     * The level is stored as its name string and read back through LogLevel.valueOf.
     */
    private final Map<String, Object> data;
    private Map<String, Object> userFields;

    protected LogEntry(
            @NonNull String logType, @NonNull LogLevel logLevel,
            @NonNull String body, @NonNull String transactionId,
            @Nullable Map<String, Object> userFields) {
        this.data = new HashMap<>();

        this.data.put("logType", logType);
        this.data.put("logLevel", logLevel.name());
        this.data.put("body", body);
        // Time is taken when the entry is constructed, which for Builder.build is build time; the
        // copy constructor keeps the original time.
        this.data.put("createTime", System.currentTimeMillis());
        this.data.put("transactionID", transactionId);

        this.userFields = userFields;
    }

    /**
     * Shallow copy: the maps are new, but the values are the same objects.
     */
    protected LogEntry(@NonNull LogEntry entry) {
        this.data = new HashMap<>(entry.data);

        if (entry.userFields != null) {
            this.userFields = new HashMap<>(entry.userFields);
        }
    }

    public String getLogType() {
        return (String) data.get("logType");
    }

    public LogLevel getLogLevel() {
        return LogLevel.valueOf((String) data.get("logLevel"));
    }

    public String getLogMessage() {
        return (String) data.get("body");
    }

    public long getCreateTime() {
        // Unboxes the stored value, so after setData replaces createTime with null or a non-Long
        // value this throws.
        return (Long) data.get("createTime");
    }

    public String getTransactionId() {
        return (String) data.get("transactionID");
    }

    /**
     * Can overwrite any key, including the fixed ones the typed getters cast.
     */
    public void setData(String name, Object value) {
        data.put(name, value);
    }

    public Map<String, Object> getAllData() {
        // Returns the live map, so changes made through it show in this entry.
        return data;
    }

    @Nullable
    public Map<String, Object> getUserFields() {
        return userFields;
    }

    /**
     * Merges: keys already set are overwritten and others kept; null or empty input does nothing,
     * so this cannot clear the fields.
     */
    public void setUserFields(@Nullable Map<String, Object> userFields) {
        if (userFields == null || userFields.isEmpty()) {
            return;
        }

        if (this.userFields == null) {
            this.userFields = new HashMap<>();
        }

        this.userFields.putAll(userFields);
    }

    @NonNull
    @Override
    public String toString() {
        try {
            JSONObject userFields = null;
            if (this.userFields != null) {
                userFields = new Json(this.userFields).toJsonObject();
            }

            // putOpt leaves out the userFields key when there are none; on a JSONException the
            // stack trace is printed and Object.toString is returned.
            return new JSONObject(data).putOpt("userFields", userFields).toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    /**
     * Log Builder
     */
    public static final class Builder {
        private String logType = "NORMAL";
        private LogLevel logLevel = LogLevel.NONE;
        private String logMessage = "";
        private Map<String, Object> userFields = null;
        /**
         * Made once per Builder, so all entries built from one builder share this transaction ID
         * unless setTransactionId changes it.
         */
        private String transactionId = UUID.randomUUID().toString();

        private Builder() {
        }

        public Builder setLogType(@NonNull String logType) {
            // Null or empty input is ignored and the previous value stays.
            if (logType != null && !logType.isEmpty()) {
                this.logType = logType;
            }
            return this;
        }

        public Builder setLogLevel(@NonNull LogLevel logLevel) {
            if (logLevel != null) {
                this.logLevel = logLevel;
            }
            return this;
        }

        public Builder setLogMessage(@NonNull String logMessage) {
            if (logMessage != null) {
                this.logMessage = logMessage;
            }
            return this;
        }

        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            if (userFields == null || userFields.isEmpty()) {
                return this;
            }

            if (this.userFields == null) {
                this.userFields = new HashMap<>();
            }

            // Repeated calls accumulate, with later values winning for the same key.
            this.userFields.putAll(userFields);
            return this;
        }

        public Builder setTransactionId(@NonNull String transactionId) {
            if (transactionId != null && !transactionId.isEmpty()) {
                this.transactionId = transactionId;
            }
            return this;
        }

        public LogEntry build() {
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNull(logLevel, "Log level cannot be null.");
            Validate.notNull(logMessage, "Log message cannot be null.");
            Validate.notNullOrEmpty(transactionId, "Log transaction id cannot be null or empty.");

            // Each entry gets its own copy of the builder's userFields, so later setUserFields
            // calls on the builder or on another entry leave it unchanged.
            return new LogEntry(logType, logLevel, logMessage, transactionId,
                    userFields != null ? new HashMap<>(userFields) : null);
        }
    }

    /**
     * 새로운 {@link Builder} 인스턴스를 생성해서 반환한다.
     *
     * @return {@link Builder} 인스턴스
     */
    public static Builder newBuilder() {
        return new Builder();
    }
}
