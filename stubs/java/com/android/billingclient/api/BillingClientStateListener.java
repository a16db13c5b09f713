// Stand-in for Google Play Billing (com.android.billingclient:billing 5.x), which no registry here
// serves. Only the members this SDK calls are here; PlayStoreStandIn holds what Play would know.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
