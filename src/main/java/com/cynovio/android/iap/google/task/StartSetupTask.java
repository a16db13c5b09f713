/*
 * Unlike the BaseTask tasks, execute() does no blocking work itself: it gives a callback to the
 * wrapper's startSetup. Play's BillingResult is converted to an IapResult once, and that result
 * goes to both receivers.
 */
package com.cynovio.android.iap.google.task;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.billing.BillingClientWrapper;

/**
 * Connects to Play. Runs on the UI thread; the result comes back there, to the setup listener
 * and then to the callback.
 */
class StartSetupTask implements IapTask<Void> {
    private final BillingClientWrapper wrapper;
    private final IapService.SetupFinishedListener listener;

    StartSetupTask(BillingClientWrapper wrapper, IapService.SetupFinishedListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

    @Override
    public void execute(final BiConsumer<IapResult, Void> callback) {
        wrapper.startSetup(new BillingClientWrapper.ResultCallback() {
            @Override
            public void onResult(BillingResult billingResult) {
                final IapResult result = IapResults.fromBillingResult(billingResult);
                // The listener is told first, so it sees the result before the task's callback.
                // Both get the same IapResult, failures included.
                listener.onSetupFinished(result);
                callback.accept(result, null);
            }
        });
    }
}
