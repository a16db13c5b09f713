package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;

/**
 * 로그 전송 시 로그를 거를 수 있는 로그 필터의 추상화 클래스
 */
public abstract class LogFilter {

    /**
     * 필터 이름
     */
    private final String name;
    /**
     * 필터 활성화 여부
     */
    private boolean enabled;

    /**
     * 생성자
     *
     * @param name    필터 이름
     * @param enabled 필터 활성화 여부
     */
    public LogFilter(String name, boolean enabled) {
        this.name = name;
        // Subclasses here check isEnabled inside filter and return 0 (send) when disabled, so a
        // disabled filter drops nothing.
        this.enabled = enabled;
    }

    /**
     * 로그 필터 이름 반환
     *
     * @return 로그 필터 이름
     */
    public String getName() {
        return name;
    }

    /**
     * 로그 필터 활성화 여부 반환
     *
     * @return {@code true}: 로그 필터 활성화, {@code false}: 로그 필터 비활성화
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 전송 요청된 로그 데이터의 로그 필터 적용 결과 반환
     *
     * @param logData 전송 요청된 로그 데이터
     * @return {@code 0}: 로그 필터링 실패, 전송 진행, {@code 1}: 로그 필터링 성공, 전송을 진행하지 않음
     */
    public abstract int filter(LogData logData);
}
