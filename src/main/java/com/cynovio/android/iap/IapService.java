package com.cynovio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * An in-app purchase service of one store. Every listener is called on the UI thread.
 */
public interface IapService {
    void startSetup(@NonNull SetupFinishedListener listener);

    void dispose();

    void setUserId(@Nullable String userId);

    void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsResponseListener listener);

    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params);

    void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    void querySubscriptionsStatus(@NonNull Activity activity, boolean activatedOnly,
                                  @NonNull SubscriptionsStatusResponseListener listener);

    interface SetupFinishedListener {
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * Gets one result per purchase that the store reported, or one failed result when a flow failed.
     */
    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults);
    }

    /**
     * The store server's products that the store knows come as details; those it does not know as
     * plain products. Both lists are null on failure.
     */
    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(@NonNull IapResult result, @Nullable List<IapProductDetails> productDetailsList,
                                      @Nullable List<IapProduct> invalidProducts);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases);
    }

    interface SubscriptionsStatusResponseListener {
        void onSubscriptionsStatusResponse(@NonNull IapResult result,
                                           @Nullable List<IapSubscriptionStatus> subscriptionStatuses);
    }
}
