/*
 * Base for the Google billing tasks that do blocking work: a subclass implements run(), and
 * execute() calls it on the caller's own thread and turns the outcome into one callback call. A
 * normal return passes IapResults.SUCCESS with run's value. Each of the four checked exception
 * types is mapped through IapResults to a failed result with a null value. The billing wrapper and
 * the store-server client are taken from the GoogleBillingClient once, at construction, and the
 * subclasses share them. requireUser and skuTypeOf are helpers that the tasks and PurchaseVerifier
 * reuse.
 */
package com.cynovio.android.iap.google.task;

import com.android.billingclient.api.BillingClient;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.GoogleBillingClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.billing.BillingClientWrapper;
import com.cynovio.android.iap.google.billing.BillingException;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.util.IapHelper;

/**
 * A task that runs off the UI thread. run() gives the value; its exceptions become the failed
 * result, with a null value.
 */
abstract class BaseTask<T> implements IapTask<T> {
    final GoogleBillingClient client;
    final BillingClientWrapper wrapper;
    final MobillClient mobill;

    BaseTask(GoogleBillingClient client) {
        this.client = client;
        this.wrapper = client.getBillingClientWrapper();
        this.mobill = client.getMobillClient();
    }

    abstract T run() throws IapException, BillingException, MobillException, InterruptedException;

    @Override
    public void execute(BiConsumer<IapResult, T> callback) {
        final T value;
        try {
            // run() is called directly, so the blocking work happens on whatever thread called
            // execute().
            value = run();
        } catch (IapException e) {
            // An IapException already carries its IapResult, so that result is passed on
            // unchanged.
            callback.accept(e.getResult(), null);
            return;
        } catch (BillingException e) {
            callback.accept(IapResults.fromBillingException(e), null);
            return;
        } catch (MobillException e) {
            callback.accept(IapResults.fromMobillException(e), null);
            return;
        } catch (InterruptedException e) {
            callback.accept(IapResults.fromInterruptedException(e), null);
            return;
        }
        // Reached only when run() returned normally. The Void tasks return null, and that null
        // still comes with SUCCESS.
        callback.accept(IapResults.SUCCESS, value);
    }

    /**
     * Returns the user unchanged so calls can chain, as in requireUser(user).getUserId(). A null
     * user throws USER_NOT_SET, which execute() reports as a failed result.
     */
    static GoogleUser requireUser(GoogleUser user) throws IapException {
        if (user == null) {
            throw new IapException(IapResults.USER_NOT_SET);
        }
        return user;
    }

    /**
     * Consumables are one-time products on Play; the other types are subscriptions.
     */
    static String skuTypeOf(IapProduct product) {
        return IapHelper.isConsumable(product) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
    }
}
