/*
 * Builds and holds what the Google Play purchase tasks share: an application context, the app key
 * and zone, a Play Billing wrapper whose purchase updates are forwarded to the builder's listener,
 * and a store server client set up with the same app key and zone, the app's package name and the
 * store code GG. It also keeps a concurrent map of reservations keyed by payment sequence, which
 * callers put, look up and remove across threads. dispose() closes only the billing wrapper.
 */
package com.cynovio.android.iap.google;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.google.billing.BillingClientWrapper;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillReservation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds what the tasks work with: the Play Billing wrapper, the store server client, and the
 * reservations whose Play purchase has not been verified yet.
 */
public class GoogleBillingClient {
    /** The store code of Google Play on the store server. */
    public static final String STORE_CODE = "GG";

    private final Context context;
    private final String appKey;
    private final ServiceZone serviceZone;
    private final BillingClientWrapper billingClientWrapper;
    private final MobillClient mobillClient;
    /** By payment sequence, which Play carries as the purchase's obfuscated profile id. */
    private final Map<String, MobillReservation> reservations = new ConcurrentHashMap<>();

    private GoogleBillingClient(Builder builder) {
        // Keeps the application context so that a passed Activity is not held for the client's
        // lifetime; the wrapper factory, the package name lookup and getContext() all use this
        // context.
        this.context = builder.context.getApplicationContext();
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.billingClientWrapper = new BillingClientWrapper.BillingClientWrapperFactory(context).create();
        final PurchaseListener listener = builder.listener;
        // The builder's listener must be set and non-null, because this callback calls it without
        // any check each time Play reports an update.
        billingClientWrapper.setPurchasesUpdatedListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                final List<PurchaseInfo> infos = new ArrayList<>();
                // Play may pass null together with the result; in that case the list stays empty,
                // so the listener always receives a list.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        infos.add(new PurchaseInfo(purchase));
                    }
                }
                // The billing result is converted first: an OK result becomes IapResults.SUCCESS
                // and anything else becomes code 4 with a BillingException cause. The purchase
                // infos are passed along in both cases.
                listener.onPurchasesUpdated(IapResults.fromBillingResult(billingResult), infos);
            }
        });
        this.mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setStoreCode(STORE_CODE)
                .setPackageName(context.getPackageName())
                .setServiceZone(serviceZone)
                .build();
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public BillingClientWrapper getBillingClientWrapper() {
        return billingClientWrapper;
    }

    @NonNull
    public MobillClient getMobillClient() {
        return mobillClient;
    }

    /**
     * A later put with the same sequence replaces the earlier reservation.
     */
    public void putReservation(@NonNull String paymentSequence, @NonNull MobillReservation reservation) {
        reservations.put(paymentSequence, reservation);
    }

    /**
     * Returns null when no reservation was put for the sequence, or when it has already been
     * removed.
     */
    public MobillReservation getReservation(@NonNull String paymentSequence) {
        return reservations.get(paymentSequence);
    }

    public void removeReservation(@NonNull String paymentSequence) {
        reservations.remove(paymentSequence);
    }

    /**
     * Must be called on the UI thread.
     */
    public void dispose() {
        billingClientWrapper.dispose();
    }

    public interface PurchaseListener {
        void onPurchasesUpdated(IapResult result, List<PurchaseInfo> purchases);
    }

    /**
     * One purchase Play reported.
     */
    public static class PurchaseInfo {
        private final Purchase purchase;

        PurchaseInfo(Purchase purchase) {
            this.purchase = purchase;
        }

        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }

        @NonNull
        @Override
        public String toString() {
            return purchase.toString();
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * appKey has no default, and build() does not check it, so it reaches the store server
         * client exactly as set.
         */
        private String appKey;
        /**
         * Defaults to REAL when serviceZone() is not called.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;
        private PurchaseListener listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder appKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder serviceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder listener(@NonNull PurchaseListener listener) {
            this.listener = listener;
            return this;
        }

        public GoogleBillingClient build() {
            return new GoogleBillingClient(this);
        }
    }
}
