package com.cynovio.android.logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.settings.DefaultSettings;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.util.Validate;

/**
 * LoggerConfiguration is a configuration for Logger.
 */
public class LoggerConfiguration {
    /**
     * The key is only readable through the deprecated getProjectKey, which LoggerManager uses as
     * its map key.
     */
    private final String appKey;
    private final LoggerSettings settings;
    private final ServiceZone serviceZone;

    private LoggerConfiguration(@NonNull Builder builder) {
        this.appKey = builder.appKey;
        this.settings = builder.settings;
        this.serviceZone = builder.serviceZone;
    }

    @Deprecated
    public String getProjectKey() {
        return this.appKey;
    }

    @NonNull
    public LoggerSettings getSettings() {
        return settings;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return this.serviceZone;
    }

    /**
     * LoggerConfiguration 인스턴스를 생성하는 빌더.
     */
    public static class Builder {
        private String appKey;
        /**
         * Defaults are DefaultSettings and ServiceZone.REAL unless overridden.
         */
        private LoggerSettings settings = new DefaultSettings();
        private ServiceZone serviceZone = ServiceZone.REAL;

        /**
         * 로거를 생성할 프로젝트 키를 설정한다.
         *
         * @param projectKey 프로젝트 키
         * @return Builder 인스턴스
         */
        @Deprecated
        public Builder setProjectKey(@NonNull String projectKey) {
            // Null or empty keys are ignored and keep the previous value. setProjectKey and
            // setAppKey write the same field, so the last non-empty call wins.
            if (!TextUtils.isEmpty(projectKey)) {
                this.appKey = projectKey;
            }

            return this;
        }

        /**
         * 로거를 생성할 앱 키를 설정한다.
         *
         * @param appKey 앱 키
         * @return Builder 인스턴스
         */
        public Builder setAppKey(@NonNull String appKey) {
            if (!TextUtils.isEmpty(appKey)) {
                this.appKey = appKey;
            }

            return this;
        }

        /**
         * 로거에서 적용할 설정을 지정한다.
         *
         * @param settings 로거 설정
         * @return Builder 인스턴스
         */
        public Builder setSettings(@NonNull LoggerSettings settings) {
            // Null is ignored, keeping the previous settings.
            if (settings != null) {
                this.settings = settings;
            }

            return this;
        }

        /**
         * 로거가 전송할 로깅 서버를 지정한다.
         *
         * @param serviceZone {@link ServiceZone} 설정. {@link ServiceZone#REAL} 이 최초로 설정됨
         * @return Builder 인스턴스
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            if (serviceZone != null) {
                this.serviceZone = serviceZone;
            }

            return this;
        }

        /**
         * LoggerConfiguration 인스턴스를 생성한다.
         *
         * @return LoggerConfiguration 인스턴스
         */
        public LoggerConfiguration build() {
            // appKey stays null unless setAppKey or setProjectKey received a non-empty value; that
            // is checked here.
            Validate.notNullOrEmpty(appKey, "AppKey cannot be null or empty.");
            Validate.notNull(settings, "Logger settings cannot be null.");
            Validate.notNull(serviceZone, "Logger service zone cannot be null.");

            return new LoggerConfiguration(this);
        }
    }
}
