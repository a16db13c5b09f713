package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.filter.LogFilter;

import java.util.Map;

/**
 * Logger sends log entries.
 */
public interface Logger {
    /**
     * Log entry를 전송한다.
     *
     * @param entry 로그 엔트리
     */
    void log(@NonNull LogEntry entry);

    /**
     * 디버그 로그를 전송한다.
     *
     * @param logType 로그 타입
     * @param message 로그 메시지
     * @param userFields 사용자 정의 필드
     */
    void debug(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    /**
     * 정보 로그를 전송한다.
     *
     * @param logType 로그 타입
     * @param message 로그 메시지
     * @param userFields 사용자 정의 필드
     */
    void info(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    /**
     * 경고 로그를 전송한다.
     *
     * @param logType 로그 타입
     * @param message 로그 메시지
     * @param userFields 사용자 정의 필드
     */
    void warn(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    /**
     * 에러 로그를 전송한다.
     *
     * @param logType 로그 타입
     * @param message 로그 메시지
     * @param userFields 사용자 정의 필드
     */
    void error(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    /**
     * 치명적인 에러 로그를 전송한다.
     *
     * @param logType 로그 타입
     * @param message 로그 메시지
     * @param userFields 사용자 정의 필드
     */
    void fatal(@NonNull String logType, @NonNull String message, @Nullable Map<String, Object> userFields);

    /**
     * 모든 로그 엔트리에 추가로 필요한 사용자 정의 필드와 값을 등록한다.
     *
     * @param fieldName 사용자 정의 필드의 이름
     * @param fieldValue 사용자 정의 필드의 값
     */
    void setUserField(@NonNull String fieldName, @NonNull Object fieldValue);

    /**
     * Logger 이벤트에 대한 리스너를 등록한다.
     *
     * @param listener Logger 리스너
     */
    void setListener(@NonNull LoggerListener listener);

    /**
     * LoggerListener is notified for particular Logger event.
     */
    interface LoggerListener {
        /**
         * 로그 엔트리가 저장된 이후에 발생하는 이벤트
         *
         * @param logger 로거 인스턴스
         * @param entry 로그 엔트리
         */
        void onSave(Logger logger, LogEntry entry);

        /**
         * 로그 엔트리가 필터에 의해 걸러졌을 때 발생하는 이벤트
         *
         * @param logger 로거 인스턴스
         * @param entry 로그 엔트리
         * @param filter 로그 필터
         */
        void onFilter(Logger logger, LogEntry entry, LogFilter filter);

        /**
         * 로그 엔트리가 성공적으로 전송된 이후에 발생하는 이벤트
         *
         * @param logger 로거 인스턴스
         * @param entry 로그 엔트리
         */
        void onSuccess(Logger logger, LogEntry entry);

        /**
         * 로그 엔트리 전송이 실패한 이후에 발생하는 이벤트
         *
         * @param logger 로거 인스턴스
         * @param entry 로그 엔트리
         * @param exception 전송 실패에 대한 사유
         */
        void onError(Logger logger, LogEntry entry, Exception exception);
    }
}
