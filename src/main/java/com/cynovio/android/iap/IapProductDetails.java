/*
 * Extends a store server product with the store's price, currency code and localized price text;
 * the inherited toString() picks these up through fieldsToString().
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.util.IapHelper;

/**
 * A store server product joined with the store's price for it.
 */
public class IapProductDetails extends IapProduct {
    private final float price;
    private final String priceCurrencyCode;
    private final String localizedPrice;

    public IapProductDetails(@NonNull MobillProductDetails product, long priceMicros,
                             @NonNull String priceCurrencyCode, @NonNull String localizedPrice) {
        super(product);
        // The micros value itself is not kept; only the float that IapHelper derives from it is
        // stored and returned by getPrice().
        this.price = IapHelper.priceFloatValueOfMicros(priceMicros);
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
    }

    public float getPrice() {
        return price;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    @Override
    String fieldsToString() {
        // Starts with a comma because IapProduct.toString() appends this text directly after
        // productTitle.
        return ", price=" + price + ", priceCurrencyCode=" + priceCurrencyCode + ", localizedPrice=" + localizedPrice;
    }
}
