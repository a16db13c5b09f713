/*
 * Parses a settings reply once, in the constructor, into final fields that are read through
 * getters. Three nested holders carry the level, type and duplicate filters. The header must
 * report success, or a SettingsException is thrown before result is read. A missing header, result
 * or isSuccessful throws JSONException. A filter section that is missing or is not an object is
 * read as empty, so each of its fields falls back to its default.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.settings.LoggerSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The collector's answer to a settings request:
 * <pre>
 * {"header": {"isSuccessful": true, "resultCode": 0, "resultMessage": "SUCCESS"},
 *  "result": {"apiVersion": "1.0.0", "normalLog": true, "sessionLog": true, "crashLog": true,
 *             "logLevelFilter": {"enabled": true, "logLevel": "WARN"},
 *             "logTypeFilter": {"enabled": true, "logTypes": ["DEBUG_DUMP"]},
 *             "duplicateLogFilter": {"enabled": true, "expireTime": 2},
 *             "networkInsights": {"enabled": false, "urls": []}}}
 * </pre>
 * An absent result field takes the value DefaultSettings has. The expire time is in seconds.
 */
public class SettingsResponse {
    private final String apiVersion;
    private final boolean normalLogEnabled;
    private final boolean sessionLogEnabled;
    private final boolean crashLogEnabled;
    private final LogLevelFilterSettings logLevelFilterSettings;
    private final LogTypeFilterSettings logTypeFilterSettings;
    private final DuplicateLogSettings duplicateLogSettings;
    private final boolean networkInsightsEnabled;
    private final List<String> networkInsightsUrls;

    public SettingsResponse(@NonNull JSONObject json) throws SettingsException, JSONException {
        JSONObject header = json.getJSONObject("header");
        // isSuccessful is required here; getBoolean throws JSONException when it is absent.
        if (!header.getBoolean("isSuccessful")) {
            // optInt gives 0 and optString gives "" when the code or message is absent, so the
            // message always has both parts.
            throw new SettingsException("The collector refused the settings request: "
                    + header.optInt("resultCode") + " " + header.optString("resultMessage"));
        }

        JSONObject result = json.getJSONObject("result");
        apiVersion = result.optString("apiVersion", "0.0.0");
        // All three log kinds default to enabled when the reply omits them.
        normalLogEnabled = result.optBoolean("normalLog", true);
        sessionLogEnabled = result.optBoolean("sessionLog", true);
        crashLogEnabled = result.optBoolean("crashLog", true);

        JSONObject level = optObject(result, "logLevelFilter");
        // Every filter defaults to disabled. When logLevel is absent, an empty name is passed to
        // LogLevel.toLevel along with LoggerSettings.DEFAULT_FILTER_LOG_LEVEL as its fallback.
        logLevelFilterSettings = new LogLevelFilterSettings(level.optBoolean("enabled", false),
                LogLevel.toLevel(level.optString("logLevel", ""), LoggerSettings.DEFAULT_FILTER_LOG_LEVEL));

        JSONObject type = optObject(result, "logTypeFilter");
        // When logTypes is absent, the list is null rather than empty, so callers must tell the
        // two apart.
        logTypeFilterSettings = new LogTypeFilterSettings(type.optBoolean("enabled", false),
                toList(type.optJSONArray("logTypes")));

        JSONObject duplicate = optObject(result, "duplicateLogFilter");
        // When expireTime is absent or not a number, it is 2, meaning two seconds.
        duplicateLogSettings = new DuplicateLogSettings(duplicate.optBoolean("enabled", false),
                duplicate.optLong("expireTime", 2L));

        JSONObject insights = optObject(result, "networkInsights");
        networkInsightsEnabled = insights.optBoolean("enabled", false);
        // Like logTypes, urls is null when the reply has no urls array.
        networkInsightsUrls = toList(insights.optJSONArray("urls"));
    }

    /**
     * This returns a new empty object when the section is missing, so the optX calls on it fall
     * back to their defaults instead of failing on null.
     */
    private static JSONObject optObject(JSONObject json, String name) {
        JSONObject object = json.optJSONObject(name);
        return object != null ? object : new JSONObject();
    }

    @Nullable
    private static List<String> toList(@Nullable JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Elements are added in array order. The list is a new ArrayList that the getters hand
            // out directly.
            list.add(array.getString(i));
        }
        return list;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public boolean isNormalLogEnabled() {
        return normalLogEnabled;
    }

    public boolean isSessionLogEnabled() {
        return sessionLogEnabled;
    }

    public boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    public boolean isNetworkInsightsEnabled() {
        return networkInsightsEnabled;
    }

    /**
     * Null when the reply had no urls array.
     */
    @Nullable
    public List<String> getNetworkInsightsUrls() {
        return networkInsightsUrls;
    }

    @NonNull
    public LogLevelFilterSettings getLogLevelFilterSettings() {
        return logLevelFilterSettings;
    }

    @NonNull
    public LogTypeFilterSettings getLogTypeFilterSettings() {
        return logTypeFilterSettings;
    }

    @NonNull
    public DuplicateLogSettings getDuplicateLogSettings() {
        return duplicateLogSettings;
    }

    /**
     * The level filter's on/off switch and threshold. The constructor is package-private, so only
     * the parsing above creates it.
     */
    public static class LogLevelFilterSettings {
        private final boolean enabled;
        private final LogLevel logLevel;

        LogLevelFilterSettings(boolean enabled, LogLevel logLevel) {
            this.enabled = enabled;
            this.logLevel = logLevel;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public LogLevel getLogLevel() {
            return logLevel;
        }
    }

    /**
     * The type filter's on/off switch and the type names it lists. The list can be null when the
     * reply gave none.
     */
    public static class LogTypeFilterSettings {
        private final boolean enabled;
        private final List<String> logTypes;

        LogTypeFilterSettings(boolean enabled, List<String> logTypes) {
            this.enabled = enabled;
            this.logTypes = logTypes;
        }

        public boolean isEnabled() {
            return enabled;
        }

        @Nullable
        public List<String> getLogTypes() {
            return logTypes;
        }
    }

    /**
     * The duplicate filter's on/off switch and its expire time, defaulting to 2 seconds.
     */
    public static class DuplicateLogSettings {
        private final boolean enabled;
        private final long expireTime;

        DuplicateLogSettings(boolean enabled, long expireTime) {
            this.enabled = enabled;
            this.expireTime = expireTime;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * @return expire time in seconds
         */
        public long getExpireTime() {
            return expireTime;
        }
    }
}
