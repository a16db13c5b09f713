/*
 * Fetches logger settings from the server with ApiClient and copies each response field into the
 * inherited BaseSettings fields. update calls the fetch first, and it must run off the UI thread.
 * When the fetch succeeds, the new values are stored in SharedPreferences under appKey through
 * PreferencesSettings.save. When it fails, the values last saved for that appKey are loaded and
 * applied instead, or DefaultSettings when nothing is stored or the stored JSON cannot be parsed.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.api.ApiClient;
import com.cynovio.android.logger.api.SettingsException;
import com.cynovio.android.logger.api.SettingsResponse;
import com.cynovio.android.util.Validate;

import org.json.JSONException;

/**
 * 서버에서 로거 설정을 읽어오기 위한 클래스
 */
public class ConsoleSettings extends BaseSettings {

    public ConsoleSettings() {
        super("Console");
    }

    @Override
    public void update(Context context, ApiVersion apiVersion, ServiceZone zone, String appKey) {
        // A successful fetch is saved, so a later failed fetch can fall back to these values.
        if (fetchSettingsFromConsole(apiVersion, zone, appKey)) {
            try {
                // save reads the values back through the getters, so it stores exactly what the
                // fetch just assigned.
                PreferencesSettings.save(context, appKey, this);
            } catch (JSONException e) {
                // A save failure is only printed; the fetched values stay in effect in memory.
                e.printStackTrace();
            }
        } else {
            LoggerSettings settings = null;
            try {
                settings = PreferencesSettings.load(context, appKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // settings is null when nothing is stored under appKey or when parsing the stored JSON
            // threw.
            if (settings == null) {
                settings = new DefaultSettings();
            }

            // applySettings also copies the name, so after a fallback getName returns
            // "Preferences" or "Default" rather than "Console".
            applySettings(settings);
        }
    }

    /**
     * 서버에서 로거의 설정 정보를 읽어옴.
     */
    private boolean fetchSettingsFromConsole(ApiVersion apiVersion, ServiceZone zone, String appKey) {
        Validate.runningNotOnUiThread(ConsoleSettings.class.getCanonicalName() +
                "#getSettingsFromConsole() method should be called from the worker thread");

        try {
            SettingsResponse response = ApiClient.fetchSettings(apiVersion, zone, appKey);

            // If an exception is thrown partway through these assignments, some fields already
            // hold new values. The false return then makes update overwrite all of them through
            // applySettings.
            this.apiVersion = response.getApiVersion();

            normalLogEnabled = response.isNormalLogEnabled();
            sessionLogEnabled = response.isSessionLogEnabled();
            crashLogEnabled = response.isCrashLogEnabled();

            SettingsResponse.LogLevelFilterSettings logLevelFilterSettings = response.getLogLevelFilterSettings();
            logLevelFilterEnabled = logLevelFilterSettings.isEnabled();
            filterLogLevel = logLevelFilterSettings.getLogLevel();

            SettingsResponse.LogTypeFilterSettings logTypeFilterSettings = response.getLogTypeFilterSettings();
            logTypeFilterEnabled = logTypeFilterSettings.isEnabled();
            filterLogTypes = logTypeFilterSettings.getLogTypes();

            SettingsResponse.DuplicateLogSettings duplicateLogSettings = response.getDuplicateLogSettings();
            duplicateLogFilterEnabled = duplicateLogSettings.isEnabled();
            duplicateLogExpireTime = duplicateLogSettings.getExpireTime();

            networkInsightsEnabled = response.isNetworkInsightsEnabled();
            networkInsightsUrls = response.getNetworkInsightsUrls();

            return true;
        } catch (SettingsException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
