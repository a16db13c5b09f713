package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 저장된 로그 타입들을 기준으로 로그 전송을 필터링하는 로그 타입 필터
 */
public class LogTypeFilter extends LogFilter {

    /**
     * 로그 필터링을 위한 로그 타입 집합
     */
    private final Set<String> types;

    /**
     * 생성자
     *
     * @param name      필터 이름
     * @param logTypes  로그 필터링을 위한 로그 타입 리스트
     * @param enabled   로그 타입 필터 활성화 여부. {@code true}: 로그 타입 필터 활성화, {@code false}: 로그 타입 필터 비활성화
     */
    public LogTypeFilter(String name, List<String> logTypes, boolean enabled) {
        super(name, enabled);

        // A copy-on-write set lets filter iterate while setLogTypes replaces the contents, without
        // ConcurrentModificationException. Duplicate types in the input collapse to one.
        types = new CopyOnWriteArraySet<>();
        if (logTypes != null) {
            types.addAll(logTypes);
        }
    }

    /**
     * package private 생성자
     *
     * @param name      필터 이름
     * @param logType   로그 필터링을 위한 단일 로그 타입
     * @param enabled   로그 타입 필터 활성화 여부. {@code true}: 로그 타입 필터 활성화, {@code false}: 로그 타입 필터 비활성화
     */
    LogTypeFilter(String name, String logType, boolean enabled) {
        // A null type gives an empty set, which matches nothing, so every log is sent.
        this(name, (logType == null ? null : Collections.singletonList(logType)), enabled);
    }

    /**
     * 생성자
     *
     * @param enabled   로그 타입 필터 활성화 여부
     */
    public LogTypeFilter(boolean enabled) {
        // The cast selects the String overload; a bare null would be ambiguous between the List
        // and String constructors.
        this("LogTypeFilter", (String) null, enabled);
    }

    /**
     * 필터링을 위한 로그 타입들을 설정
     *
     * @param logTypes 로그 타입 리스트
     */
    public void setLogTypes(List<String> logTypes) {
        if (!types.isEmpty()) {
            types.clear();
        }

        if (logTypes != null) {
            types.addAll(logTypes);
        }
    }

    /**
     * 전송 요청된 로그 데이터의 로그 필터 적용 결과 반환
     *
     * @param logData   전송 요청된 로그 데이터
     * @return {@code 0}: 로그 필터링 실패, 전송 진행, {@code 1}: 로그 필터링 성공, 전송을 진행하지 않음
     */
    @Override
    public int filter(LogData logData) {
        if (!isEnabled()) {
            return 0;
        }

        for (String value : types) {
            // Listed types are dropped. A log whose type is null never matches and is sent.
            if (value.equals(logData.getLogType())) {
                return 1;
            }
        }

        return 0;
    }

}
