package com.cynovio.android.logger.settings;

import com.cynovio.android.logger.LogLevel;

import java.util.List;

/**
 * 로거 설정 정보의 기본 구현 클래스
 */
abstract class BaseSettings implements LoggerSettings {
    /**
     * Not final because applySettings replaces it with the source's name.
     */
    private String name;
    /**
     * Stays null until a subclass or applySettings sets it. PreferencesSettings.save then writes
     * nothing for it.
     */
    String apiVersion = null;

    /**
     * 일반 로그를 서버에 저장할지 결정한다.
     */
    boolean normalLogEnabled;

    /**
     * 세션 로그를 서버에 저장할지 결정한다.
     */
    boolean sessionLogEnabled;

    /**
     * 크래쉬 로그를 서버에 저장할지 결정한다.
     */
    boolean crashLogEnabled;

    /**
     * 로거가 로그 레벨 필터링을 사용할지 여부를 결정한다.
     */
    boolean logLevelFilterEnabled;

    /**
     * 로거가 로그 타입 필터링을 사용할지 여부를 결정한다.
     */
    boolean logTypeFilterEnabled;

    /**
     * 로거가 중복 로그 필터링을 사용할지 여부를 결정한다.
     */
    boolean duplicateLogFilterEnabled;

    /**
     * 로거가 로그 레벨 필터링을 할때 사용하는 로그 레벨.
     *
     * @see #logLevelFilterEnabled
     */
    LogLevel filterLogLevel;

    /**
     * 로거가 로그 타입 필터링을 할때 사용하는 로그 타입 리스트.
     *
     * @see #logTypeFilterEnabled
     */
    List<String> filterLogTypes;

    /**
     * 로거가 중복 로그 필터링을 할때 사용하는 필터의 만료 시간.
     * 값은 초단위이다.
     */
    long duplicateLogExpireTime;

    /**
     * 로거가 Network Insights 기능을 사용할지 여부를 결정한다.
     */
    boolean networkInsightsEnabled;

    /**
     * 로거가 Network Insights 기능을 사용할 때 사용하는 URL 리스트.
     */
    List<String> networkInsightsUrls;

    /**
     * Logger의 기본 설정 정보
     *
     * @param name 이름
     */
    BaseSettings(String name) {
        // Other fields keep Java defaults (false, null, 0) until a subclass or applySettings
        // assigns them.
        this.name = name;
    }

    /**
     * Copies every field, including the name, from settings. Lists are assigned by reference, not
     * copied, so later changes to the source's lists show here too.
     */
    void applySettings(LoggerSettings settings) {
        this.name = settings.getName();
        this.apiVersion = settings.getApiVersion();

        normalLogEnabled = settings.isEnabledNormalLog();
        sessionLogEnabled = settings.isEnabledSessionLog();
        crashLogEnabled = settings.isEnabledCrashLog();

        logLevelFilterEnabled = settings.isEnabledLogLevelFilter();
        logTypeFilterEnabled = settings.isEnabledLogTypeFilter();
        duplicateLogFilterEnabled = settings.isEnabledDuplicateLogFilter();

        filterLogLevel = settings.getFilterLogLevel();
        filterLogTypes = settings.getFilterLogTypes();
        duplicateLogExpireTime = settings.getDuplicateLogExpireTime();

        networkInsightsEnabled = settings.isEnabledNetworkInsights();
        networkInsightsUrls = settings.getNetworkInsightsUrls();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getApiVersion() {
        return this.apiVersion;
    }

    /**
     * @return 서버에서 설정된 일반 로그를 저장할지 여부를 반환. 서버에서 설정된 값이 없는 경우 기본값 {@code true} 반환
     */
    @Override
    public boolean isEnabledNormalLog() {
        // Subclasses here set true when no server value exists. A bare BaseSettings field would
        // otherwise be false.
        return normalLogEnabled;
    }

    /**
     * @return 서버에서 설정된 세션 로그를 저장할지 여부를 반환. 서버에서 설정된 값이 없는 경우 기본값 {@code true} 반환
     */
    @Override
    public boolean isEnabledSessionLog() {
        return sessionLogEnabled;
    }

    /**
     * @return 서버에서 설정된 크래쉬 로그를 저장할지 여부를 반환. 서버에서 설정된 값이 없는 경우 기본값 {@code true} 반환
     */
    @Override
    public boolean isEnabledCrashLog() {
        return crashLogEnabled;
    }

    @Override
    public boolean isEnabledLogLevelFilter() {
        return logLevelFilterEnabled;
    }

    @Override
    public boolean isEnabledLogTypeFilter() {
        return logTypeFilterEnabled;
    }

    @Override
    public boolean isEnabledDuplicateLogFilter() {
        return duplicateLogFilterEnabled;
    }

    @Override
    public LogLevel getFilterLogLevel() {
        return filterLogLevel;
    }

    @Override
    public List<String> getFilterLogTypes() {
        // A null result means the types were never set. That is distinct from an empty list.
        return filterLogTypes;
    }

    @Override
    public long getDuplicateLogExpireTime() {
        // Value is in seconds; DuplicateLogFilter expects milliseconds.
        return duplicateLogExpireTime;
    }

    @Override
    public boolean isEnabledNetworkInsights() {
        return networkInsightsEnabled;
    }

    @Override
    public List<String> getNetworkInsightsUrls() {
        // A null result means the URLs were never set. That is distinct from an empty list.
        return networkInsightsUrls;
    }

    /**
     * @return 설정된 값들을 문자열로 반환
     */
    @Override
    public String toString() {
        return "========================= Logger Settings =========================" + "\n" +
                "Name: " + name + "\n" +
                "-------------------------------------------------------------------" + "\n" +
                "ApiVersion: " + apiVersion + "\n" +
                "-------------------------------------------------------------------" + "\n" +
                "Enabled Normal Log: " + normalLogEnabled + "\n" +
                "Enabled Session Log: " + sessionLogEnabled + "\n" +
                "Enabled Crash Log: " + crashLogEnabled + "\n" +
                "-------------------------------------------------------------------" + "\n" +
                "Enabled Log Level Filter: " + logLevelFilterEnabled + "\n" +
                "Filter Log Level: " + filterLogLevel + "\n" +
                "-------------------------------------------------------------------" + "\n" +
                "Enabled Log Type Filter: " + logTypeFilterEnabled + "\n" +
                "Filter Log Types: " + filterLogTypes + "\n" +
                "-------------------------------------------------------------------" + "\n" +
                "Enabled Duplicate Log Filter: " + duplicateLogFilterEnabled + "\n" +
                "Duplicated Log Expired Time: " + duplicateLogExpireTime + "\n" +
                "-------------------------------------------------------------------" + "\n" +
                "Enabled Network Insights: " + networkInsightsEnabled + "\n" +
                "NetworkInsights Urls: " + networkInsightsUrls + "\n" +
                "===================================================================" + "\n";
    }
}
