package com.cynovio.android.iap.google;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapService;

/**
 * The in-app purchase service of Google Play, checked with the store server.
 */
public abstract class GoogleIapService implements IapService {

    /**
     * Creates the service for an app key of the store server. Call startSetup() on the UI thread
     * next; the listener gets every purchase result.
     */
    @NonNull
    public static GoogleIapService create(@NonNull Context context, @NonNull String appKey,
                                          @Nullable IapService.PurchasesUpdatedListener listener,
                                          @NonNull ServiceZone serviceZone) {
        return new GoogleIapServiceImpl(context, appKey, listener, serviceZone);
    }
}
