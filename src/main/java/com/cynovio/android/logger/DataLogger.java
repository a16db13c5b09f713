/*
 * Moves LogData through two stages and reports every outcome per item. log offers an entry to the
 * LogReceiver, which runs filters and processors, including the DefaultFieldFiller installed by
 * the constructor. ReceiverCallback passes each batch the receiver saves to LogSender.send, and
 * batches the receiver filters out go straight to the listener. SenderCallback relays the sender's
 * save, error and success reports. Every notification is queued on one single-thread executor, so
 * listener calls arrive in submission order on a background thread, one call per LogData in each
 * batch; start must be called to start both stages.
 */
package com.cynovio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.filter.LogFilter;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log dispatcher.
 *
 * This class receives log data, hands it to the sender, and notifies the results through a listener.
 */
public class DataLogger {
    /**
     * Called once per LogData, never per batch, and always from the executor thread.
     */
    interface Listener {
        void onSave(LogData data);

        void onFilter(LogData data, LogFilter filter);

        void onError(LogData data, Exception exception);

        void onSuccess(LogData data);
    }

    private final ApiVersion apiVersion;
    private final String projectName;
    private final String projectVersion;
    private final LogReceiver receiver;
    private final LogSender sender;
    private final ExecutorService executor;
    /**
     * May be null or replaced at any time; each executor task reads it per item when it runs, so a
     * change affects notifications still queued and null skips them.
     */
    private Listener listener;

    private DataLogger(ApiVersion apiVersion, String projectName, String projectVersion, LogReceiver receiver, LogSender sender) {
        this.apiVersion = apiVersion;
        this.projectName = projectName;
        this.projectVersion = projectVersion;
        this.receiver = receiver;
        // Callbacks are wired here, before start, so both stages can report from their first
        // batch.
        this.receiver.setCallback(new ReceiverCallback());
        // Registered before any processor added through addProcessor.
        this.receiver.addProcessor(new DefaultFieldFiller());
        this.sender = sender;
        this.sender.setCallback(new SenderCallback());
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * DataLogger 를 생성한다.
     *
     * @param context        context
     * @param apiVersion     api version
     * @param serviceZone    서비스 위치
     * @param projectName    프로젝트 명
     * @param projectVersion 프로젝트 버전
     * @throws MalformedURLException 잘못된 URL 전송 에러
     */
    public DataLogger(@NonNull Context context,
                      @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone,
                      @NonNull String projectName, @NonNull String projectVersion) throws MalformedURLException {
        // Sends to the given service zone; MalformedURLException comes from the LogSender
        // constructor.
        this(apiVersion, projectName, projectVersion, new LogReceiver(),
                new LogSender(context, apiVersion, serviceZone, projectName));
    }

    public DataLogger(@NonNull Context context,
                      @NonNull String projectKey, @NonNull ApiVersion apiVersion,
                      @NonNull String projectName, @NonNull String projectVersion) throws MalformedURLException {
        // Same wiring, but the sender is built from a project key instead of a service zone.
        this(apiVersion, projectName, projectVersion, new LogReceiver(),
                new LogSender(context, projectKey, apiVersion, projectName));
    }

    public void start() {
        receiver.start();
        sender.start();
    }

    public void log(@NonNull LogData data) {
        // offer returns false when the receiver queue is full; the entry then gets only this
        // warning, with no retry and no listener callback.
        if (!receiver.offer(data)) {
            InternalLog.w("CoreLogger", "Receiver queue is full.");
        }
    }

    public void addFilter(@NonNull LogFilter filter) {
        receiver.addFilter(filter);
    }

    public void addProcessor(@NonNull LogProcessor.Processor processor) {
        receiver.addProcessor(processor);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * The list is iterated later on the executor thread, after this method has returned, so it is
     * read then and not copied now.
     */
    private void notifySave(final List<LogData> list) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData data : list) {
                    if (DataLogger.this.listener != null) {
                        DataLogger.this.listener.onSave(data);
                    }
                }
            }
        });
    }

    private void notifyFilter(final List<LogData> list, final LogFilter filter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData data : list) {
                    if (DataLogger.this.listener != null) {
                        DataLogger.this.listener.onFilter(data, filter);
                    }
                }
            }
        });
    }

    private void notifySuccess(final List<LogData> sendingList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData data : sendingList) {
                    if (DataLogger.this.listener != null) {
                        DataLogger.this.listener.onSuccess(data);
                    }
                }
            }
        });
    }

    private void notifyError(final List<LogData> sendingList, final Exception exception) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData data : sendingList) {
                    if (DataLogger.this.listener != null) {
                        DataLogger.this.listener.onError(data, exception);
                    }
                }
            }
        });
    }

    private class ReceiverCallback implements LogReceiver.Callback {
        @Override
        public void onSave(List<LogData> list) {
            // A saved batch goes on to the sender; if the sending thread is interrupted, the whole
            // batch is reported to the listener as an error carrying the InterruptedException.
            try {
                sender.send(list);
            } catch (InterruptedException e) {
                notifyError(list, e);
            }
        }

        @Override
        public void onFilter(List<LogData> list, LogFilter filter) {
            // Filtered entries are only reported; they never reach the sender from here.
            notifyFilter(list, filter);
        }
    }

    private class SenderCallback implements LogSender.Callback {
        @Override
        public void onSave(List<LogData> list) {
            notifySave(list);
        }

        @Override
        public void onError(List<LogData> list, Exception exception) {
            notifyError(list, exception);
        }

        @Override
        public void onSuccess(List<LogData> list) {
            notifySuccess(list);
        }
    }

    /**
     * Returns only the fields the entry lacks, using this logger's project name and version, the
     * API version name and fixed defaults; an entry with every field present gets an empty map,
     * never null.
     */
    private class DefaultFieldFiller implements LogProcessor.Processor {
        @Nullable
        @Override
        public Map<String, Object> fillDefaults(@NonNull LogData data) {
            Map<String, Object> defaultFields = new HashMap<>();

            if (data.getProjectName() == null) {
                defaultFields.put("projectName", projectName);
            }

            if (data.getProjectVersion() == null) {
                defaultFields.put("projectVersion", projectVersion);
            }

            if (data.getLogType() == null) {
                defaultFields.put("logType", "DEFAULT");
            }

            // Stored as apiVersion.name() so LogData.getLogVersion can turn it back with
            // ApiVersion.valueOf.
            if (data.getLogVersion() == null) {
                defaultFields.put("logVersion", apiVersion.name());
            }

            if (data.getLogSource() == null) {
                defaultFields.put("logSource", "cynovio-sdk");
            }

            // LogData.getCreateTime returns 0 when the key is absent, so a missing time and an
            // explicit 0 are both replaced with the current clock.
            if (data.getCreateTime() == 0) {
                defaultFields.put("createTime", System.currentTimeMillis());
            }

            // Key spelled transactionID to match LogData.getTransactionId and LogEntry.
            if (data.getTransactionId() == null) {
                defaultFields.put("transactionID", UUID.randomUUID().toString());
            }

            return defaultFields;
        }
    }
}
