/*
 * Stores logger settings as one JSON string in SharedPreferences, keyed by appKey. save serializes
 * any LoggerSettings through its getters. load parses the stored string back into an instance
 * whose absent keys take the same defaults DefaultSettings sets. ConsoleSettings saves after a
 * successful fetch and loads when a fetch fails. Because update is a no-op, a loaded instance
 * keeps its values.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferences에 저장된 값으로 로거 설정을 채우기 위한 클래스
 *
 * @see BaseSettings
 */
class PreferencesSettings extends BaseSettings {

    /**
     * Logger의 기본 설정 정보
     *
     * @param json JSON 형식으로 기록된 값들.
     */
    private PreferencesSettings(String json) throws JSONException {
        // Malformed text makes new JSONObject throw JSONException, which load passes on to its
        // caller.
        this(new JSONObject(json));
    }

    /**
     * Logger의 기본 설정 정보
     *
     * @param json JSON 형식으로 기록된 값들.
     */
    private PreferencesSettings(JSONObject json) {
        super("Preferences");

        // Each opt call supplies a default for an absent key, so a partial or older stored object
        // still yields complete settings.
        apiVersion = json.optString("apiVersion", "0.0.0");

        normalLogEnabled = json.optBoolean("enabledNormalLog", true);
        sessionLogEnabled = json.optBoolean("enabledSessionLog", true);
        crashLogEnabled = json.optBoolean("enabledCrashLog", true);

        logLevelFilterEnabled = json.optBoolean("enabledLogLevelFilter", false);
        logTypeFilterEnabled = json.optBoolean("enabledLogTypeFilter", false);
        duplicateLogFilterEnabled = json.optBoolean("enabledDuplicateLogFilter", false);

        // WARN serves both as the value for an absent key and as the fallback passed to toLevel.
        filterLogLevel = LogLevel.toLevel(json.optString("filterLogLevel", DEFAULT_FILTER_LOG_LEVEL.name()), DEFAULT_FILTER_LOG_LEVEL);
        duplicateLogExpireTime = json.optLong("duplicateLogExpireTime", 2L);

        // When the key is absent, filterLogTypes stays null. This matches save, which omits the
        // key for a null list; an empty array gives an empty list.
        JSONArray logTypesJson = json.optJSONArray("filterLogTypes");
        if (logTypesJson != null) {
            List<String> logTypes = new ArrayList<>();
            for (int i = 0; i < logTypesJson.length(); i++) {
                logTypes.add(logTypesJson.optString(i));
            }
            filterLogTypes = logTypes;
        }

        networkInsightsEnabled = json.optBoolean("enabledNetworkInsights", false);

        JSONArray urlsJson = json.optJSONArray("networkInsightsUrls");
        if (urlsJson != null) {
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < urlsJson.length(); i++) {
                // getString throws for an element it cannot return as a string. That element is
                // skipped, so the list can be shorter than the stored array.
                try {
                    urls.add(urlsJson.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            networkInsightsUrls = urls;
        }
    }

    static LoggerSettings load(Context context, String appKey) throws JSONException {
        String json = loadJson(context, appKey);
        // A missing or empty entry returns null, so ConsoleSettings falls back to DefaultSettings.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return new PreferencesSettings(json);
    }

    static void save(Context context, String appKey, LoggerSettings settings) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a null apiVersion leaves the key out and load restores
        // "0.0.0".
        json.putOpt("apiVersion", settings.getApiVersion());

        json.putOpt("enabledNormalLog", settings.isEnabledNormalLog());
        json.putOpt("enabledSessionLog", settings.isEnabledSessionLog());
        json.putOpt("enabledCrashLog", settings.isEnabledCrashLog());

        json.putOpt("enabledLogLevelFilter", settings.isEnabledLogLevelFilter());
        json.putOpt("enabledLogTypeFilter", settings.isEnabledLogTypeFilter());
        json.putOpt("enabledDuplicateLogFilter", settings.isEnabledDuplicateLogFilter());

        // A null level is omitted here, which makes load fall back to WARN.
        json.putOpt("filterLogLevel", settings.getFilterLogLevel());
        json.putOpt("duplicateLogExpireTime", settings.getDuplicateLogExpireTime());

        List<String> logTypes = settings.getFilterLogTypes();
        // A null list is left out rather than written as an empty array, so load keeps it null.
        if (logTypes != null) {
            JSONArray logTypesJson = new JSONArray();
            for (String logType : logTypes) {
                logTypesJson.put(logType);
            }
            json.putOpt("filterLogTypes", logTypesJson);
        }

        json.putOpt("enabledNetworkInsights", settings.isEnabledNetworkInsights());

        List<String> urls = settings.getNetworkInsightsUrls();
        if (urls != null) {
            JSONArray urlJson = new JSONArray();
            for (String url : urls) {
                urlJson.put(url);
            }
            json.putOpt("networkInsightsUrls", urlJson);
        }

        // Stored under appKey, so each key has its own entry and a save replaces the previous one.
        saveJson(context, appKey, json.toString());
    }

    private static String loadJson(Context context, String appKey) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(appKey, null);
    }

    private static void saveJson(Context context, String appKey, String json) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(appKey, json);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to the calling app.
        return context.getSharedPreferences("com.pridalio.logger.LoggerSettings.Preferences", Context.MODE_PRIVATE);
    }

    /**
     * No-op, so a loaded instance never refreshes itself; fresh values come only through
     * ConsoleSettings.
     */
    @Override
    public void update(Context context, ApiVersion apiVersion, ServiceZone zone, String appKey) {
        // SharedPreferences에 저장된 로거 설정 값은 변경하지 않음.
    }
}
