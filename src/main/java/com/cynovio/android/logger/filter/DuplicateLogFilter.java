package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 중복 로그를 필터링하는 로그 필터
 */
public class DuplicateLogFilter extends LogFilter {

    /**
     * 중복 로그 엔트리를 저장할 리스트
     */
    private final List<DuplicateLogEntry> entries;
    /**
     * 중복 로그 엔트리를 저장할 최대 개수
     */
    private final int maxEntries;
    /**
     * 중복 로그 엔트리의 만료 시간
     */
    private long expireTimeMillis;

    /**
     * package private 생성자
     *
     * @param maxEntries        중복 로그 엔트리의 최대 개수
     * @param expireTimeMillis  중복 로그 엔트리의 만료 시간
     * @param enabled           중복 로그 필터 활성화 여부. {@code true}: 중복 로그 필터 활성화, {@code false}: 중복 로그 필터 비활성화
     */
    DuplicateLogFilter(int maxEntries, long expireTimeMillis, boolean enabled) {
        // The name is fixed here, so every instance reports "DuplicateLogFilter" regardless of how
        // it was built.
        super("DuplicateLogFilter", enabled);

        this.entries = new ArrayList<>();
        this.maxEntries = maxEntries;
        this.expireTimeMillis = expireTimeMillis;
    }

    /**
     * 생성자
     *
     * @param enabled 중복 로그 필터 활성화 여부
     */
    public DuplicateLogFilter(boolean enabled) {
        // Defaults keep at most 2048 entries, and an entry expires 2000 ms after its log's create
        // time.
        this(2048, 2000, enabled);
    }

    /**
     * 만료 시간 설정
     *
     * @param millis 밀리초
     */
    public void setExpireTimeMillis(long millis) {
        // Takes milliseconds, whereas LoggerSettings.getDuplicateLogExpireTime is in seconds (2 s
        // = 2000 ms).
        expireTimeMillis = millis;
    }

    /**
     * 전송 요청된 로그 데이터의 저장된 중복 필터링 정보를 통해 로그 필터 적용 결과 반환
     *
     * @param logData 전송 요청된 로그 데이터
     * @return {@code 0}: 로그 필터링 실패, 전송 진행, {@code 1}: 로그 필터링 성공, 전송을 진행하지 않음
     */
    @Override
    public int filter(LogData logData) {
        if (!isEnabled()) {
            return 0;
        }

        final String logType = logData.getLogType();
        final LogLevel logLevel = logData.getLogLevel();
        final String body = logData.getBody();
        final long createTime = logData.getCreateTime();
        // A log missing its type, level or body, or with create time 0, is always sent and never
        // recorded.
        if (logType == null || logLevel == null || body == null || createTime == 0) {
            return 0;
        }

        final long now = System.currentTimeMillis();

        Iterator<DuplicateLogEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            DuplicateLogEntry entry = iterator.next();
            // Entries are kept sorted by create time ascending, so the loop stops at the first
            // unexpired one. Example: expire 2000, now 10000 drops entries created before 8000.
            // Age is measured from the log's create time, not from when it was recorded.
            if (entry.getCreateTime() < now - expireTimeMillis) {
                iterator.remove();
            } else {
                break;
            }
        }

        DuplicateLogEntry entry;
        try {
            entry = new DuplicateLogEntry(logType, logLevel, body, createTime);
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the log is sent rather than dropped.
            return 0;
        }

        // contains uses DuplicateLogEntry.equals, which compares only the hash, so matching
        // content inside the window is dropped whatever its create time. A duplicate does not
        // refresh the stored entry.
        if (entries.contains(entry)) {
            return 1;
        } else {
            // Because the list is sorted, index 0 has the oldest create time. Evicting it keeps
            // the size at most maxEntries.
            if (entries.size() >= maxEntries) {
                entries.remove(0);
            }
            entries.add(entry);
            // Logs can arrive out of create-time order. The early break in the expiry loop and
            // remove(0) both depend on this ascending order.
            Collections.sort(entries, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareEntries((DuplicateLogEntry) o1, (DuplicateLogEntry) o2);
                }

                public int compareEntries(DuplicateLogEntry e1, DuplicateLogEntry e2) {
                    return e1.compareCreateTime(e2);
                }
            });
        }

        return 0;
    }

    /**
     * 중복 로그 필터에 저장된 엔트리 리스트를 문자열로 반환
     *
     * @return 중복 로그 엔트리 리스트 문자열
     */
    @Override
    public String toString() {
        return entries.toString();
    }

}
