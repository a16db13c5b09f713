/*
 * Reports an IAP failure as an error log. report() builds a field map holding the store code GG
 * and the action, adds the user id and the exception's result code and message when those are
 * given, and then passes the map with the log type and message to the logger for the service's app
 * key. The logger is looked up on each call, and is created with the stored context and zone when
 * none exists yet.
 */
package com.cynovio.android.iap.google.report;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.logger.LoggerConfiguration;
import com.cynovio.android.logger.LoggerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends IAP errors as error logs through the logger of the service's app key.
 */
public class IapErrorReporter {
    private final Context context;
    private final String appKey;
    private final ServiceZone serviceZone;

    private IapErrorReporter(Context context, String appKey, ServiceZone serviceZone) {
        this.context = context;
        this.appKey = appKey;
        this.serviceZone = serviceZone;
    }

    /**
     * Takes the context, app key and zone from the billing client, so reports go to the logger of
     * the same app key that the service uses.
     */
    public static IapErrorReporter create(GoogleBillingClient client) {
        return new IapErrorReporter(client.getContext(), client.getAppKey(), client.getServiceZone());
    }

    /**
     * @param logType the log type, e.g. "LOGIN"
     * @param action  the IAP action that failed
     */
    public void report(@NonNull String logType, @NonNull String action, @NonNull String message,
                       @Nullable GoogleUser user, @Nullable IapException exception) {
        final Map<String, Object> fields = new HashMap<>();
        fields.put("iapStoreCode", GoogleBillingClient.STORE_CODE);
        fields.put("iapAction", action);
        // Sends the plain user id here, not the hashed account id.
        if (user != null) {
            fields.put("iapUserId", user.getUserId());
        }
        if (exception != null) {
            fields.put("iapErrorCode", exception.getResult().getCode());
            fields.put("iapErrorMessage", exception.getResult().getMessage());
        }
        final Logger logger = logger();
        // When no logger can be obtained, the report is dropped without raising any error.
        if (logger != null) {
            logger.error(logType, message, fields);
        }
    }

    private Logger logger() {
        final LoggerManager manager = LoggerManager.getInstance();
        final Logger logger = manager.getLogger(appKey);
        if (logger != null) {
            return logger;
        }
        return manager.newLogger(context, new LoggerConfiguration.Builder()
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .build());
    }
}
