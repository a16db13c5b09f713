package com.cynovio.android.logger.settings;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.logger.LogLevel;

import java.util.List;

/**
 * 로거 설정 정보의 인터페이스
 */
public interface LoggerSettings {

    /**
     * LogTypeFilter의 기본 로그 타입들
     */
    List<String> DEFAULT_FILTER_LOG_TYPES = null;

    /**
     * LogLevelFilter의 기본 로그 레벨
     */
    LogLevel DEFAULT_FILTER_LOG_LEVEL = LogLevel.WARN;

    /**
     * NetworkInsights의 기본 URL 리스트
     */
    List<String> DEFAULT_NETWORK_INSIGHTS_URLS = null;

    /**
     * 설정 정보를 업데이트 한다.
     *
     * @param context   Context of the application package implementing logger.
     * @param apiVersion API Version
     * @param zone      Service zone
     * @param appKey    appKey
     */
    void update(Context context, ApiVersion apiVersion, ServiceZone zone, String appKey);

    /**
     * Settings의 이름을 반환한다.
     *
     * @return 이름
     */
    String getName();

    /**
     * API Version 을 반환한다.
     *
     * @return API Version
     */
    String getApiVersion();

    /**
     * 서버의 일반 로그의 저장 활성화 여부를 확인한다
     *
     * @return {@code true}: 서버의 일반 로그 저장 활성화, {@code false}: 서버의 일반 로그 저장 비활성화
     */
    boolean isEnabledNormalLog();

    /**
     * 서버의 세션 로그 저장 활성화 여부를 확인한다
     *
     * @return {@code true}: 서버의 세션 로그 저장 활성화, {@code false}: 서버의 세션 로그 저장 비활성화
     */
    boolean isEnabledSessionLog();

    /**
     * 서버의 크래쉬 로그 전송 활성화 여부를 확인한다
     *
     * @return {@code true}: 서버의 크래쉬 로그 전송 활성화, {@code false}: 서버의 크래쉬 로그 전송 비활성화
     */
    boolean isEnabledCrashLog();

    /**
     * 서버의 로그 레벨 필터 활성화 여부를 확인한다
     *
     * @return {@code true}: 서버의 로그 레벨 필터 활성화, {@code false}: 서버의 로그 레벨 필터 비활성화
     */
    boolean isEnabledLogLevelFilter();

    /**
     * 서버의 로그 타입 필터 활성화 여부를 확인한다
     *
     * @return {@code true}: 서버의 로그 타입 필터 활성화, {@code false}: 서버의 로그 타입 필터 비활성화
     */
    boolean isEnabledLogTypeFilter();

    /**
     * 서버의 중복 로그 필터 활성화 여부를 확인한다
     *
     * @return {@code true}: 서버의 중복 로그 필터 활성화, {@code false}: 서버의 중복 로그 필터 비활성화
     */
    boolean isEnabledDuplicateLogFilter();

    /**
     * 서버의 로그 레벨 필터에 등록된 로그 레벨을 가져온다.
     *
     * @return 로그 레벨
     */
    LogLevel getFilterLogLevel();

    /**
     * 서버의 로그 타입 필터에 등록된 로그 타입들을 가져온다.
     *
     * @return 로그 타입 리스트. 로그 타입 필터를 설정한 적이 없다면 null을 반환한다.
     */
    List<String> getFilterLogTypes();

    /**
     * 서버의 중복 로그 필터 만료 시간을 가져온다.
     *
     * @return 중복 로그 필터 만료 시간. 초단위이다.
     */
    long getDuplicateLogExpireTime();

    /**
     * 서버의 Network Insights의 활성화 여부를 확인한다.
     *
     * @return {@code true}: Network Insights 활성화, {@code false}: Network Insights 비활성화
     */
    boolean isEnabledNetworkInsights();

    /**
     * 서버의 Network Insights에 등록된 URL 리스트를 가져온다.
     *
     * @return URL 리스트. Network Insights의 URL 리스트를 설정한 적이 없다면 null을 반환한다.
     */
    List<String> getNetworkInsightsUrls();
}
