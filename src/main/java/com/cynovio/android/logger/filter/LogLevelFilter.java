package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

/**
 * 저장된 로그 레벨을 기준으로 (해당 레벨보다 낮은 우선순위) 로그 전송을 필터링하는 로그 레벨 필터
 */
public class LogLevelFilter extends LogFilter {

    /**
     * 기본 로그 레벨
     */
    private static final LogLevel DEFAULT_LEVEL = LogLevel.DEBUG;

    /**
     * 로그 필터링을 위한 로그 레벨
     */
    private LogLevel level;

    /**
     * package private 생성자
     *
     * @param name      필터 이름
     * @param level     필터링을 위한 로그 레벨
     * @param enabled   로그 레벨 필터 활성화 여부. {@code true}: 로그 레벨 필터 활성화, {@code false}: 로그 레벨 필터 비활성화
     */
    LogLevelFilter(String name, LogLevel level, boolean enabled) {
        super(name, enabled);

        this.level = level;
    }

    /**
     * 생성자
     *
     * @param enabled 로그 레벨 필터 활성화 여부
     */
    public LogLevelFilter(boolean enabled) {
        // Starts at DEBUG, unlike LoggerSettings.DEFAULT_FILTER_LOG_LEVEL, which is WARN.
        this("LogLevelFilter", DEFAULT_LEVEL, enabled);
    }

    /**
     * 필터링을 위한 로그 레벨 설정
     *
     * @param level 로그 레벨
     */
    public void setLevel(LogLevel level) {
        this.level = level;
    }

    /**
     * 전송 요청된 로그 데이터의 로그 필터 적용 결과 반환
     *
     * @param logData   전송 요청된 로그 데이터
     * @return {@code 0}: 로그 필터링 실패, 전송 진행, {@code 1}: 로그 필터링 성공, 전송을 진행하지 않음
     */
    @Override
    public int filter(LogData logData) {
        LogLevel level = logData.getLogLevel();
        // A log with no level is always sent, as is every log while the filter is disabled.
        if (level == null || !isEnabled()) {
            return 0;
        }

        // Only logs ranked below the configured level are dropped.
        return (level.isLessPriorityThan(this.level)) ? 1 : 0;
    }

}
