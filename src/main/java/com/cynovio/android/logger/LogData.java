/*
 * Map for one log record in which every value written, through put, putAll, the copying
 * constructor or the setters, passes through sanitizeValue. Numbers and strings are kept, maps
 * under a key starting with an underscore are copied recursively, null stays null, and anything
 * else is stored as its toString. Getters read fixed keys and cast; level and version are stored
 * as names and parsed back on read.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LogData extends HashMap {

    private static final long serialVersionUID = 3721944969307887185L;

    /**
     * Overridden so plain Map writes are sanitized too; the key must be a String or the cast
     * throws ClassCastException.
     */
    @Override
    public Object put(Object key, Object value) {
        return putValue((String) key, value);
    }

    public LogData() {
        super();
    }

    public LogData(@NonNull Map source) {
        super();
        putAll(source);
    }

    @Nullable
    public String getProjectName() {
        return (String) get("projectName");
    }

    @Nullable
    public String getProjectVersion() {
        return (String) get("projectVersion");
    }

    @Nullable
    public String getLogType() {
        return (String) get("logType");
    }

    public void setLogType(String logType) {
        putValue("logType", logType);
    }

    @Nullable
    public ApiVersion getLogVersion() {
        String logVersion = (String) get("logVersion");
        if (logVersion == null || logVersion.isEmpty()) {
            return null;
        }
        return ApiVersion.valueOf(logVersion);
    }

    @Nullable
    public LogLevel getLogLevel() {
        // Stored as LogLevel.name(); a missing or empty value gives null, and an unregistered name
        // makes LogLevel.valueOf throw IllegalArgumentException.
        String logLevel = (String) get("logLevel");
        if (logLevel == null || logLevel.isEmpty()) {
            return null;
        }
        return LogLevel.valueOf(logLevel);
    }

    public void setLogLevel(@NonNull LogLevel logLevel) {
        putValue("logLevel", logLevel.name());
    }

    @Nullable
    public String getLogSource() {
        return (String) get("logSource");
    }

    @Nullable
    public String getBody() {
        return (String) get("body");
    }

    public void setBody(String body) {
        putValue("body", body);
    }

    public long getCreateTime() {
        Long createTime = (Long) get("createTime");
        if (createTime == null) {
            return 0;
        }
        return createTime;
    }

    void setSendTime(long sendTime) {
        putValue("sendTime", sendTime);
    }

    public String getTransactionId() {
        return (String) get("transactionID");
    }

    @Override
    public void putAll(@NonNull Map source) {
        // Every source key is cast to String while iterating, so a non-String key throws
        // ClassCastException.
        for (String key : (Set<String>) source.keySet()) {
            putValue(key, source.get(key));
        }
    }

    public Object putValue(String key, Object value) {
        return super.put(key, sanitizeValue(key, value));
    }

    @Nullable
    private Object sanitizeValue(@Nullable String key, @Nullable Object value) {
        if (value == null) {
            return null;
        }

        // Examples: Integer 5 is kept; Boolean true becomes "true"; a map under "_extra" becomes a
        // new HashMap of its String keys with sanitized values; the same map under "extra" becomes
        // its toString.
        if (value instanceof Serializable) {
            if ((value instanceof Number) || (value instanceof String)) {
                return value;
            } else if (value instanceof Map) {
                if (key != null && key.length() > 0 && key.charAt(0) == '_') {
                    Map<String, Object> map = new HashMap<>();
                    Map<?, ?> src = (Map<?, ?>) value;

                    for (Object k : src.keySet()) {
                        if (k instanceof String) {
                            String stringKey = (String) k;
                            Object sanitizedValue = sanitizeValue(stringKey, src.get(k));
                            // Inside a copied map, entries with non-String keys or null values are
                            // dropped, while a top-level null is stored as null.
                            if (sanitizedValue != null) {
                                map.put(stringKey, sanitizedValue);
                            }
                        }
                    }

                    return map;
                }
            }
        }

        return value.toString();
    }
}
