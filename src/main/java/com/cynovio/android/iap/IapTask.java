package com.cynovio.android.iap;

import com.cynovio.android.function.BiConsumer;

/**
 * One request. execute() reports (result, value) to the callback once; the value is null on failure.
 */
public interface IapTask<T> {
    void execute(BiConsumer<IapResult, T> callback);
}
