package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Holder of the processor type that LogReceiver runs on each log before its filters.
 */
public final class LogProcessor {
    private LogProcessor() {
    }

    public interface Processor {
        /**
         * @return fields to merge into the data, or null for none
         */
        @Nullable
        Map<String, Object> fillDefaults(@NonNull LogData data);
    }
}
