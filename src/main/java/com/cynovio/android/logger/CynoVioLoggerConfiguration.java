package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

/**
 * CynoVioLoggerConfiguration 는 NHN Cloud Logger 설정을 위한 데이터 인스턴스이다.
 */
public class CynoVioLoggerConfiguration {
    /**
     * The key is only readable through the deprecated getProjectKey.
     */
    private final String appKey;
    private final ServiceZone serviceZone;
    private final boolean enabledCrashReporter;

    private CynoVioLoggerConfiguration(@NonNull Builder builder) {
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.enabledCrashReporter = builder.enabledCrashReporter;
    }

    @Deprecated
    public String getProjectKey() {
        return appKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public boolean isEnabledCrashReporter() {
        return enabledCrashReporter;
    }

    /**
     * {@link CynoVioLoggerConfiguration} 인스턴스를 생성하는 빌더.
     */
    public static class Builder {
        private String appKey;
        private ServiceZone serviceZone = ServiceZone.REAL;
        /**
         * Defaults are the REAL zone with the crash reporter enabled.
         */
        private boolean enabledCrashReporter = true;

        /**
         * Private, so instances come from newBuilder().
         */
        private Builder() {
        }

        /**
         * 로거를 생성할 프로젝트 키를 설정한다.
         *
         * @param projectKey 프로젝트 키
         * @return 빌더 인스턴스
         * @deprecated Use {@link #setAppKey(String)}.
         */
        @Deprecated
        public CynoVioLoggerConfiguration.Builder setProjectKey(@Nullable String projectKey) {
            // Unlike LoggerConfiguration.Builder, these setters store null or empty values as
            // given and overwrite earlier ones. Validation happens only in build().
            this.appKey = projectKey;
            return this;
        }

        /**
         * 로거를 생성할 앱 키를 설정한다.
         *
         * @param appKey 앱 키
         * @return 빌더 인스턴스
         */
        public CynoVioLoggerConfiguration.Builder setAppKey(@Nullable String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 로거가 전송할 로깅 서버를 지정한다.
         *
         * @param serviceZone {@link ServiceZone} 설정. {@link ServiceZone#REAL} 이 최초로 설정됨
         * @return 빌더 인스턴스
         */
        public CynoVioLoggerConfiguration.Builder setServiceZone(@Nullable ServiceZone serviceZone) {
            // Passing null here replaces the REAL default and makes build() fail.
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * NHN Cloud Logger Crash 리포터 사용 여부를 지정한다.
         *
         * @param enabledCrashReporter Logger Crash 리포터 허용 여부.
         * @return 빌더 인스턴스
         */
        public CynoVioLoggerConfiguration.Builder setEnabledCrashReporter(boolean enabledCrashReporter) {
            this.enabledCrashReporter = enabledCrashReporter;
            return this;
        }

        /**
         * {@link CynoVioLoggerConfiguration} 인스턴스를 생성한다.
         *
         * @return {@link CynoVioLoggerConfiguration} 인스턴스
         */
        public CynoVioLoggerConfiguration build() {
            // appKey has no default, so setAppKey or setProjectKey must be called with a non-empty
            // value first.
            Validate.notNullOrEmpty(appKey, "AppKey cannot be null or empty.");
            Validate.notNull(serviceZone, "Logger service zone cannot be null.");

            return new CynoVioLoggerConfiguration(this);
        }
    }

    /**
     * {@link CynoVioLoggerConfiguration} 인스턴스를 생성하는 빌더를 반환한다.
     *
     * @return {@link CynoVioLoggerConfiguration.Builder} 인스턴스
     */
    public static CynoVioLoggerConfiguration.Builder newBuilder() {
        return new CynoVioLoggerConfiguration.Builder();
    }
}
