/*
 * Separates the thread that logs from the work done on each log. offer adds to a bounded queue
 * without waiting, and the daemon worker from start takes logs in batches, merges in each
 * processor's fields, and puts each log either in the passed list or under the first filter that
 * drops it. Processors, filters and the callback may be changed from any thread while the worker
 * runs.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.filter.LogFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes logs into a bounded queue and, on its own thread, fills them through the processors in
 * insertion order, runs the filters, and hands the batch that passed to the callback.
 */
public class LogReceiver {
    public interface Callback {
        void onSave(List<LogData> list);

        void onFilter(List<LogData> list, LogFilter filter);
    }

    /**
     * Once 1024 logs are waiting, offer returns false and the log is not taken.
     */
    private static final int QUEUE_CAPACITY = 1024;
    private static final int MAX_BATCH_SIZE = 50;

    private final BlockingQueue<LogData> queue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    private final List<LogProcessor.Processor> processors = new CopyOnWriteArrayList<>();
    private final List<LogFilter> filters = new CopyOnWriteArrayList<>();
    private volatile Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void addProcessor(@NonNull LogProcessor.Processor processor) {
        processors.add(processor);
    }

    public void addFilter(@NonNull LogFilter filter) {
        filters.add(filter);
    }

    /**
     * @return false when the queue is full and the data was not taken
     */
    public boolean offer(@NonNull LogData data) {
        return queue.offer(data);
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<LogData> batch = new ArrayList<>();
                while (true) {
                    try {
                        // take blocks until at least one log exists, and drainTo then adds at most
                        // 49 more without waiting. A batch therefore holds 1 to 50 logs; with 120
                        // queued, the worker forms batches of 50, 50 and 20.
                        batch.add(queue.take());
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker, and any logs still in the queue stay
                        // there.
                        return;
                    }
                    queue.drainTo(batch, MAX_BATCH_SIZE - 1);
                    dispatch(batch);
                    batch = new ArrayList<>();
                }
            }
        }, "LogReceiver");
        thread.setDaemon(true);
        thread.start();
    }

    private void dispatch(List<LogData> batch) {
        List<LogData> passed = new ArrayList<>();
        Map<LogFilter, List<LogData>> dropped = new LinkedHashMap<>();

        for (LogData data : batch) {
            for (LogProcessor.Processor processor : processors) {
                Map<String, Object> fields = processor.fillDefaults(data);
                if (fields != null) {
                    // Each processor's fields are put after the previous processor's, so for a
                    // shared key the value from the processor added later stays.
                    data.putAll(fields);
                }
            }

            LogFilter droppedBy = null;
            for (LogFilter filter : filters) {
                // A result of 1 drops the log. The first filter that returns 1 is recorded, and
                // the filters after it are not asked.
                if (filter.filter(data) == 1) {
                    droppedBy = filter;
                    break;
                }
            }

            if (droppedBy == null) {
                passed.add(data);
            } else {
                List<LogData> list = dropped.get(droppedBy);
                if (list == null) {
                    list = new ArrayList<>();
                    dropped.put(droppedBy, list);
                }
                list.add(data);
            }
        }

        // Read once, so the whole batch goes to one callback. With no callback set, the batch is
        // processed but nothing is reported.
        Callback callback = this.callback;
        if (callback == null) {
            return;
        }
        // Dropped groups are reported before the passed logs, in the order in which their filters
        // first dropped a log in this batch.
        for (Map.Entry<LogFilter, List<LogData>> entry : dropped.entrySet()) {
            callback.onFilter(entry.getValue(), entry.getKey());
        }
        if (!passed.isEmpty()) {
            callback.onSave(passed);
        }
    }
}
