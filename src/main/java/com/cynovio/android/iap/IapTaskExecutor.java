package com.cynovio.android.iap;

import com.cynovio.android.function.BiConsumer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on a worker thread, since the billing wrapper's blocking calls must
 * not run on the UI thread. The callback is called on that worker thread.
 */
public class IapTaskExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public <T> void execute(final IapTask<T> task, final BiConsumer<IapResult, T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute(callback);
            }
        });
    }

    /**
     * Drops the queued tasks and interrupts the running one.
     */
    public void shutdownNow() {
        executor.shutdownNow();
    }
}
