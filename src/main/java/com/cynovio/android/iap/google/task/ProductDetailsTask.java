/*
 * Makes one store-server query for the product list, groups the product ids by Play SKU type, then
 * asks Play for details once for each type present. Play's answers are indexed by SKU. A final
 * pass over the server's list uses that index to split it, in server order, into products with a
 * Play price and products without one. A failure of either service fails the whole task. When Play
 * returns fewer details than asked for, those products only move to the second list.
 */
package com.cynovio.android.iap.google.task;

import android.util.Pair;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the store server's products with Play's details for them. Products Play does not know
 * come back as plain products in the second list.
 */
class ProductDetailsTask extends BaseTask<Pair<List<IapProductDetails>, List<IapProduct>>> {

    ProductDetailsTask(GoogleBillingClient client) {
        super(client);
    }

    @Override
    Pair<List<IapProductDetails>, List<IapProduct>> run()
            throws MobillException, BillingException, InterruptedException {
        final List<MobillProductDetails> products = mobill.queryProductDetails(new QueryProductDetailsParams.Builder().build());
        // LinkedHashMap keeps the types in first-seen order, so the Play queries go out in that
        // order. A type with no products gets no query, and an empty product list makes no Play
        // call at all.
        final Map<String, List<String>> idsBySkuType = new LinkedHashMap<>();
        for (MobillProductDetails product : products) {
            final String skuType = skuTypeOf(new IapProduct(product));
            if (!idsBySkuType.containsKey(skuType)) {
                idsBySkuType.put(skuType, new ArrayList<String>());
            }
            idsBySkuType.get(skuType).add(product.getId());
        }
        // Keyed by SKU, which is matched against the server's product id. If both type queries
        // returned the same SKU, the details from the later query win.
        final Map<String, SkuDetails> skus = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : idsBySkuType.entrySet()) {
            final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(entry.getKey()).setSkusList(entry.getValue()).build();
            for (SkuDetails details : wrapper.querySkuDetails(params)) {
                skus.put(details.getSku(), details);
            }
        }
        final List<IapProductDetails> known = new ArrayList<>();
        final List<IapProduct> unknown = new ArrayList<>();
        for (MobillProductDetails product : products) {
            final SkuDetails details = skus.get(product.getId());
            if (details != null) {
                // Play supplies the price in micros, its currency code and its formatted price
                // text. Everything else comes from the server's product.
                known.add(new IapProductDetails(product, details.getPriceAmountMicros(),
                        details.getPriceCurrencyCode(), details.getPrice()));
            } else {
                unknown.add(new IapProduct(product));
            }
        }
        return new Pair<>(known, unknown);
    }
}
