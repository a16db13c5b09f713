// Stand-in for Google Play Billing (com.android.billingclient:billing 5.x), which no registry here
// serves. Only the members this SDK calls are here; PlayStoreStandIn holds what Play would know.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One purchase as Play reports it, read from its JSON.
 */
public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        final ArrayList<String> skus = new ArrayList<>();
        skus.add(json.optString("productId"));
        return skus;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        final String accountId = json.optString("obfuscatedAccountId", null);
        final String profileId = json.optString("obfuscatedProfileId", null);
        return accountId == null && profileId == null ? null : new AccountIdentifiers(accountId, profileId);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
