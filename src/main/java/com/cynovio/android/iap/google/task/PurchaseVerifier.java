package com.cynovio.android.iap.google.task;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.billing.BillingClientWrapper;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.util.IapHelper;

/**
 * Verifies one Play purchase with the store server, then consumes it (a consumable) or
 * acknowledges it on Play. A purchase that fails verification stays as it is on Play, so a
 * later verification can finish it.
 */
class PurchaseVerifier {
    private final GoogleBillingClient client;
    private final BillingClientWrapper wrapper;
    private final MobillClient mobill;

    PurchaseVerifier(GoogleBillingClient client) {
        this.client = client;
        this.wrapper = client.getBillingClientWrapper();
        this.mobill = client.getMobillClient();
    }

    /**
     * Returns a result for every checked failure, so a caller looping over purchases keeps going
     * after one fails.
     */
    IapPurchaseResult verifyAndFinish(GoogleUser user, Purchase purchase) throws InterruptedException {
        try {
            final IapPurchase iapPurchase = new IapPurchase(verify(user, purchase));
            // Whether to consume or acknowledge is decided from the server's verified purchase,
            // not from Play's SKU type.
            if (IapHelper.isConsumable(iapPurchase)) {
                wrapper.consume(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build());
            } else {
                wrapper.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build());
            }
            // SUCCESS is returned only after both the server verification and the Play finishing
            // call returned without throwing.
            return new IapPurchaseResult(IapResults.SUCCESS, iapPurchase);
        } catch (IapException e) {
            return new IapPurchaseResult(e.getResult());
        } catch (MobillException e) {
            return new IapPurchaseResult(IapResults.fromMobillException(e));
        } catch (BillingException e) {
            return new IapPurchaseResult(IapResults.fromBillingException(e));
        }
    }

    /**
     * A purchase reserved in this session (its profile id is the reservation's payment sequence)
     * is verified with its reservation; any other (e.g. one left from an earlier run) with the
     * user's id.
     */
    private MobillPurchase verify(GoogleUser user, Purchase purchase) throws IapException, MobillException {
        // Only the purchase's first SKU is used, and only on the unreserved path below.
        final String productId = purchase.getSkus().get(0);
        final AccountIdentifiers ids = purchase.getAccountIdentifiers();
        final String paymentSequence = ids != null ? ids.getObfuscatedProfileId() : null;
        // Three cases lead to the unreserved path: no account identifiers, no profile id, or a
        // profile id with no recorded reservation.
        final MobillReservation reservation = paymentSequence != null ? client.getReservation(paymentSequence) : null;
        if (reservation != null) {
            final MobillPurchase verified = mobill.verifyReservedPurchase(new ReservedVerificationParams.Builder()
                    .setPaymentSequence(reservation.getPaymentSequence())
                    .setAccessToken(reservation.getAccessToken())
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build());
            // Removed only after the server accepted the verification. If verification throws, the
            // reservation stays, so a later attempt can use it again.
            client.removeReservation(paymentSequence);
            return verified;
        }
        // Unlike the reserved path, this one needs the user. A null user throws USER_NOT_SET here,
        // before any server call.
        return mobill.verifyUnreservedPurchase(new UnreservedVerificationParams.Builder()
                .setUserId(BaseTask.requireUser(user).getUserId())
                .setProductId(productId)
                .setPurchaseToken(purchase.getPurchaseToken())
                .build());
    }
}
