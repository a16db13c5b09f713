package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

/**
 * 중복 로그 저장을 위한 엔트리
 */
class DuplicateLogEntry implements Comparable {

    /**
     * 로그 엔티티한 MD5 해시 값
     */
    private final String hash;
    /**
     * 로그 생성 시간
     */
    private final long createTime;

    /**
     * Ordering uses create time only, the same rule as compareCreateTime.
     */
    @Override
    public int compareTo(Object entry) {
        return compareCreateTime((DuplicateLogEntry) entry);
    }

    /**
     * 생성자
     *
     * @param logType   로그 타입
     * @param logLevel  로그 레벨
     * @param body      로그 본문
     * @param time      로그 생성 시간
     * @throws NoSuchAlgorithmException 해시 JCA(Java Cryptography Architecture)가 해당 알고리즘을 지원하지 않는 경우
     */
    DuplicateLogEntry(String logType, LogLevel logLevel, String body, long time) throws NoSuchAlgorithmException {
        // The parts are joined with no separator. With the same level, type "ab" and body "c" hash
        // the same as type "a" and body "bc", so they count as duplicates.
        String src = logType + logLevel + body;
        hash = HashAlgorithm.md5().hash(src);
        createTime = time;
    }

    /**
     * 로그 엔티티한 MD5 해시 값 반환
     *
     * @return MD5 해시 문자열
     */
    private String getHash() {
        return hash;
    }

    /**
     * 로그 생성시간 반환
     *
     * @return 로그 생성시간
     */
    long getCreateTime() {
        return createTime;
    }

    @Override
    public int hashCode() {
        return 31 * (31 + hash.hashCode()) + Long.valueOf(createTime).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        final DuplicateLogEntry entry = (DuplicateLogEntry) obj;
        // Equality is by content hash alone; createTime is ignored.
        return hash.equals(entry.getHash());
    }

    /**
     * 로그 생성시간 비교
     *
     * @param entry 비교할 엔트리
     * @return {@code -1}: {@code entry}보다 로그 생성시간이 작음, {@code 0}: 같음, {@code 1}: {@code entry}보다 로그 생성시간이 큼
     */
    public int compareCreateTime(DuplicateLogEntry entry) {
        // Compares instead of subtracting, so a large difference between two longs cannot overflow
        // an int result.
        return createTime < entry.getCreateTime() ? -1 : createTime > entry.getCreateTime() ? 1 : 0;
    }

    @Override
    public String toString() {
        return "{\n" +
                "\thashMd5= " + hash + "\n" +
                "\tcreateTime= " + createTime + "\n" +
                "}";
    }

}
