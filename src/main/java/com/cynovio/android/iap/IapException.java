/*
 * Wraps an IapResult as a checked exception, taking its message and cause, so a failed result can
 * be thrown and its code read back through getResult().
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

public class IapException extends Exception {
    private static final long serialVersionUID = 1L;

    private final IapResult result;

    public IapException(@NonNull IapResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    @NonNull
    public IapResult getResult() {
        return result;
    }
}
