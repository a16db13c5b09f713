// Stand-in for Google Play Billing (com.android.billingclient:billing 5.x), which no registry here
// serves. Only the members this SDK calls are here; PlayStoreStandIn holds what Play would know.
package com.android.billingclient.api;

/**
 * The app's ids for the purchase, as set in BillingFlowParams.
 */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
