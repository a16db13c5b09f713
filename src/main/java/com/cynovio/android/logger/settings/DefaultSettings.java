/*
 * Fixed fallback settings: all three log kinds are enabled, all filters and network insights are
 * off, and the level, types and URLs come from the interface defaults.
 */
package com.cynovio.android.logger.settings;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;

/**
 * 기본 설정 정보
 */
public class DefaultSettings extends BaseSettings {
    public DefaultSettings() {
        super("Default");

        apiVersion = "0.0.0";

        normalLogEnabled = true;
        sessionLogEnabled = true;
        crashLogEnabled = true;

        logLevelFilterEnabled = false;
        logTypeFilterEnabled = false;

        duplicateLogFilterEnabled = false;
        filterLogLevel = LoggerSettings.DEFAULT_FILTER_LOG_LEVEL;
        filterLogTypes = LoggerSettings.DEFAULT_FILTER_LOG_TYPES;
        // Same value as the default PreferencesSettings uses for an absent expire time.
        duplicateLogExpireTime = 2L;

        networkInsightsEnabled = false;
        networkInsightsUrls = LoggerSettings.DEFAULT_NETWORK_INSIGHTS_URLS;
    }

    /**
     * No-op, so these values never change after construction.
     */
    @Override
    public void update(Context context, ApiVersion apiVersion, ServiceZone zone, String appKey) {
        // 기본 설정 정보는 갱신하지 않음.
    }
}
