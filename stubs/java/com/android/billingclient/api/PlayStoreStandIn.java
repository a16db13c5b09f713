// Stand-in for Google Play Billing (com.android.billingclient:billing 5.x), which no registry here
// serves. Only the members this SDK calls are here; PlayStoreStandIn holds what Play would know.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * What Play knows, in process: the products a test or the example registers, the purchases it
 * reports, and the consumes and acknowledgements it was sent. A billing flow is answered unpaid
 * (an ERROR result) unless a test's own call to setPurchase() made that product paid.
 * Every answer reaches its listener on the main thread, as Play's do.
 */
public final class PlayStoreStandIn {
    private static final Map<String, SkuDetails> skus = new LinkedHashMap<>();
    /** Products whose next flow is paid, with what the test wants done when it is. */
    private static final Map<String, Consumer<Purchase>> paidSkus = new HashMap<>();
    /** Purchases Play holds, by purchase token; a consume removes one. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final List<String> consumed = new ArrayList<>();
    private static final List<String> acknowledged = new ArrayList<>();
    private static int orders;

    private PlayStoreStandIn() {
    }

    /**
     * The library's price is formatted for the user's locale. In this stub, it is the currency
     * code, a space and the micros divided by 1,000,000, so 990000 in USD reads "USD 0.99".
     */
    public static synchronized void addSkuDetails(String sku, String skuType, long priceMicros, String currencyCode) {
        try {
            skus.put(sku, new SkuDetails(new JSONObject()
                    .put("productId", sku).put("type", skuType)
                    .put("price", currencyCode + " " + (priceMicros / 1000000.0))
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currencyCode)
                    .toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The next billing flow for this product is paid, and Play reports its purchase. onPaid, if
     * given, gets the purchase when it is paid, before the app hears of it (e.g. to tell the store
     * server stand-in that its payment was paid).
     */
    public static synchronized void setPurchase(String sku, Consumer<Purchase> onPaid) {
        paidSkus.put(sku, onPaid != null ? onPaid : purchase -> { });
    }

    public static synchronized List<String> getConsumedTokens() {
        return new ArrayList<>(consumed);
    }

    public static synchronized List<String> getAcknowledgedTokens() {
        return new ArrayList<>(acknowledged);
    }

    public static synchronized void reset() {
        skus.clear();
        paidSkus.clear();
        owned.clear();
        consumed.clear();
        acknowledged.clear();
    }

    private static synchronized Purchase buy(String packageName, BillingFlowParams params) {
        final String sku = params.getSkuDetails().getSku();
        final Consumer<Purchase> onPaid = paidSkus.remove(sku);
        if (!skus.containsKey(sku) || onPaid == null) {
            return null;
        }
        final Purchase purchase = purchase(packageName, sku, params);
        owned.put(purchase.getPurchaseToken(), purchase);
        onPaid.accept(purchase);
        return purchase;
    }

    private static Purchase purchase(String packageName, String sku, BillingFlowParams params) {
        try {
            final JSONObject json = new JSONObject().put("orderId", "GPA.STANDIN-" + (++orders)).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 1).put("purchaseToken", UUID.randomUUID().toString())
                    .putOpt("obfuscatedAccountId", params.getObfuscatedAccountId())
                    .putOpt("obfuscatedProfileId", params.getObfuscatedProfileId()).put("acknowledged", false);
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized List<SkuDetails> skuDetails(SkuDetailsParams params) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            final SkuDetails details = skus.get(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        return found;
    }

    /**
     * Purchases are not filtered by app: every client, whatever its package name, sees all
     * purchases held here, while Play returns only the calling app's.
     */
    private static synchronized List<Purchase> purchases(String skuType) {
        final List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            final SkuDetails details = skus.get(purchase.getSkus().get(0));
            if (details != null && details.getType().equals(skuType)) {
                found.add(purchase);
            }
        }
        return found;
    }

    private static synchronized boolean consume(String token) {
        if (owned.remove(token) == null) {
            return false;
        }
        consumed.add(token);
        return true;
    }

    private static synchronized boolean acknowledge(String token) {
        final Purchase purchase = owned.get(token);
        if (purchase == null) {
            return false;
        }
        try {
            owned.put(token, new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        acknowledged.add(token);
        return true;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** One app's connection to the stand-in. */
    static final class Client extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String packageName;
        private final PurchasesUpdatedListener listener;
        private volatile int state = ConnectionState.DISCONNECTED;

        Client(String packageName, PurchasesUpdatedListener listener) {
            this.packageName = packageName;
            this.listener = listener;
        }

        @Override
        public int getConnectionState() {
            return state;
        }

        /**
         * Setup always succeeds unless the client was closed, and onBillingServiceDisconnected is
         * never called in this stub; the library calls it when its connection to Play is lost.
         */
        @Override
        public void startConnection(final BillingClientStateListener stateListener) {
            if (state == ConnectionState.CLOSED) {
                post(() -> stateListener.onBillingSetupFinished(disconnected()));
                return;
            }
            state = ConnectionState.CONNECTING;
            post(() -> {
                if (state == ConnectionState.CONNECTING) {
                    state = ConnectionState.CONNECTED;
                }
                stateListener.onBillingSetupFinished(state == ConnectionState.CONNECTED
                        ? result(BillingResponseCode.OK, "") : disconnected());
            });
        }

        @Override
        public void endConnection() {
            state = ConnectionState.CLOSED;
        }

        /**
         * The activity is ignored and no purchase screen is shown: whether the flow is paid comes
         * only from setPurchase(), and an unpaid flow reaches the listener as ERROR.
         */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (state != ConnectionState.CONNECTED) {
                return disconnected();
            }
            final Purchase purchase = buy(packageName, params);
            post(() -> {
                if (purchase != null) {
                    final List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.ERROR,
                            "The purchase of " + params.getSkuDetails().getSku() + " was not paid."), null);
                }
            });
            return result(BillingResponseCode.OK, "");
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            final boolean connected = state == ConnectionState.CONNECTED;
            final List<SkuDetails> found = connected ? skuDetails(params) : null;
            post(() -> l.onSkuDetailsResponse(connected ? result(BillingResponseCode.OK, "") : disconnected(), found));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
            final boolean connected = state == ConnectionState.CONNECTED;
            final List<Purchase> found = connected ? purchases(params.getProductType()) : new ArrayList<Purchase>();
            post(() -> l.onQueryPurchasesResponse(connected ? result(BillingResponseCode.OK, "") : disconnected(), found));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            final String token = params.getPurchaseToken();
            final BillingResult answer = state != ConnectionState.CONNECTED ? disconnected()
                    : consume(token) ? result(BillingResponseCode.OK, "") : notOwned();
            post(() -> l.onConsumeResponse(answer, token));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
            final BillingResult answer = state != ConnectionState.CONNECTED ? disconnected()
                    : acknowledge(params.getPurchaseToken()) ? result(BillingResponseCode.OK, "") : notOwned();
            post(() -> l.onAcknowledgePurchaseResponse(answer));
        }

        private void post(Runnable runnable) {
            main.post(runnable);
        }

        private static BillingResult disconnected() {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected.");
        }

        private static BillingResult notOwned() {
            return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase is held for this token.");
        }
    }
}
