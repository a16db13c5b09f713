package com.cynovio.android.iap.google.task;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Collections;
import java.util.List;

/**
 * Reserves the purchase on the store server and launches Play's billing flow for it. Play's answer
 * arrives later through the purchases-updated listener.
 */
class PurchaseTask extends BaseTask<Void> {
    private final Activity activity;
    private final GoogleUser user;
    private final IapPurchaseFlowParams params;

    PurchaseTask(GoogleBillingClient client, Activity activity, GoogleUser user, IapPurchaseFlowParams params) {
        super(client);
        this.activity = activity;
        this.user = user;
        this.params = params;
    }

    @Override
    Void run() throws IapException, MobillException, BillingException, InterruptedException {
        // Checked first, so a missing user fails before any network call.
        final String userId = requireUser(user).getUserId();
        final String productId = params.getProductId();
        // Two lookups. The server list decides the SKU type, then Play must know the SKU. A miss
        // in either one fails with productNotFound for the id.
        final SkuDetails skuDetails = querySkuDetails(findProduct(productId));
        // Price and currency are taken from Play's SKU details, not from the server's product. The
        // price is the micros amount as converted by IapHelper.
        final MobillReservation reservation = mobill.reservePurchase(new ReservationParams.Builder()
                .setUserId(userId)
                .setProductId(productId)
                .setPrice(IapHelper.priceFloatValueOfMicros(skuDetails.getPriceAmountMicros()))
                .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setCountryCode(IapHelper.getCountryCode(client.getContext()))
                .setDeveloperPayload(params.getDeveloperPayload())
                .build());
        // Stored before the launch, under the same payment sequence that goes to Play below, so
        // the reservation can be found when Play reports the purchase.
        client.putReservation(reservation.getPaymentSequence(), reservation);
        // user is non-null here because requireUser already passed.
        wrapper.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(user.getObfuscatedAccountId())
                .setObfuscatedProfileId(reservation.getPaymentSequence())
                .build());
        return null;
    }

    /**
     * Searches the server's full product list in order, and the first product whose id matches is
     * returned.
     */
    private IapProduct findProduct(String productId) throws IapException, MobillException {
        for (MobillProductDetails product : mobill.queryProductDetails(new QueryProductDetailsParams.Builder().build())) {
            if (productId.equals(product.getId())) {
                return new IapProduct(product);
            }
        }
        throw new IapException(IapResults.productNotFound(productId));
    }

    private SkuDetails querySkuDetails(IapProduct product)
            throws IapException, BillingException, InterruptedException {
        final List<SkuDetails> found = wrapper.querySkuDetails(SkuDetailsParams.newBuilder()
                .setType(skuTypeOf(product))
                .setSkusList(Collections.singletonList(product.getProductId()))
                .build());
        // Only one SKU was asked for, so an empty answer means Play does not know it. Otherwise
        // the first entry is used.
        if (found.isEmpty()) {
            throw new IapException(IapResults.productNotFound(product.getProductId()));
        }
        return found.get(0);
    }
}
