// Stand-in for Google Play Billing (com.android.billingclient:billing 5.x), which no registry here
// serves. Only the members this SDK calls are here; PlayStoreStandIn holds what Play would know.
package com.android.billingclient.api;

/**
 * The app's id for the purchase, as set in BillingFlowParams.
 */
public final class AccountIdentifiers {
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
