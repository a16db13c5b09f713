/*
 * Checks the three log filters one at a time; filter returns 1 when it drops an entry and 0 when
 * the entry passes. Each test builds LogData with a type, a level, a body and a createTime value.
 */
package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;

import com.cynovio.android.logger.filter.DuplicateLogFilter;
import com.cynovio.android.logger.filter.LogLevelFilter;
import com.cynovio.android.logger.filter.LogTypeFilter;

import org.junit.Test;

import java.util.Arrays;

public class FilterRulesTest {
    private static LogData data(String type, LogLevel level, String body, long createTime) {
        LogData data = new LogData();
        data.setLogType(type);
        data.setLogLevel(level);
        data.setBody(body);
        // createTime is set as an ordinary value, and the duplicate filter measures its expiry
        // window against it.
        data.putValue("createTime", createTime);
        return data;
    }

    @Test
    public void levelFilterDropsOnlyBelowItsLevelAndOnlyWhenEnabled() {
        LogLevelFilter filter = new LogLevelFilter(true);
        filter.setLevel(LogLevel.WARN);
        long now = System.currentTimeMillis();
        // INFO is below WARN, so the entry is dropped; WARN itself and FATAL both pass.
        assertEquals(1, filter.filter(data("T", LogLevel.INFO, "b", now)));
        assertEquals(0, filter.filter(data("T", LogLevel.WARN, "b", now)));
        assertEquals(0, filter.filter(data("T", LogLevel.FATAL, "b", now)));
        // A disabled filter passes even DEBUG.
        assertEquals(0, new LogLevelFilter(false).filter(data("T", LogLevel.DEBUG, "b", now)));
    }

    @Test
    public void typeFilterDropsListedTypes() {
        // Only the listed types are dropped, so type C passes.
        LogTypeFilter filter = new LogTypeFilter("types", Arrays.asList("A", "B"), true);
        long now = System.currentTimeMillis();
        assertEquals(1, filter.filter(data("B", LogLevel.INFO, "b", now)));
        assertEquals(0, filter.filter(data("C", LogLevel.INFO, "b", now)));
    }

    @Test
    public void duplicateFilterDropsSameContentWithinExpiryOnly() {
        DuplicateLogFilter filter = new DuplicateLogFilter(true);
        filter.setExpireTimeMillis(1000);
        long now = System.currentTimeMillis();
        assertEquals(0, filter.filter(data("T", LogLevel.INFO, "x", now)));
        // The same type, level and body arrive 1 ms later, within the 1000 ms expiry, so the entry
        // is dropped.
        assertEquals(1, filter.filter(data("T", LogLevel.INFO, "x", now + 1)));
        // The level differs, so the entry passes, which shows that the level is part of what
        // counts as the same content.
        assertEquals(0, filter.filter(data("T", LogLevel.ERROR, "x", now)));
        assertEquals(0, filter.filter(data("T", LogLevel.INFO, "y", now - 5000)));
        // The earlier y was 5000 ms before now, which is more than the 1000 ms expiry, so this y
        // passes.
        assertEquals(0, filter.filter(data("T", LogLevel.INFO, "y", now)));
    }
}
