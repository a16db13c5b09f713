/*
 * Holds a product's id, sequence, type and title, copied once from the store server's details or
 * given directly by a subclass through the protected constructor. toString() prints the four
 * fields and then appends whatever fieldsToString() returns, so subclasses add their own fields to
 * the same text without overriding toString().
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.MobillProductDetails;

/**
 * A product as the store server lists it. The type is CONSUMABLE, AUTO_RENEWABLE or
 * CONSUMABLE_AUTO_RENEWABLE (see IapHelper).
 */
public class IapProduct {
    private final String productId;
    private final String productSeq;
    private final String productType;
    private final String productTitle;

    public IapProduct(@NonNull MobillProductDetails product) {
        this(product.getId(), product.getSequence(), product.getType(), product.getTitle());
    }

    /**
     * Lets subclasses fill the fields from other sources; any of them may be null, as the getters'
     * Nullable marks allow.
     */
    protected IapProduct(String productId, String productSeq, String productType, String productTitle) {
        this.productId = productId;
        this.productSeq = productSeq;
        this.productType = productType;
        this.productTitle = productTitle;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getProductSeq() {
        return productSeq;
    }

    @Nullable
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{productId=" + productId + ", productSeq=" + productSeq
                + ", productType=" + productType + ", productTitle=" + productTitle + fieldsToString() + "}";
    }

    /**
     * Package-private hook; the base version returns empty text, so toString() ends right after
     * productTitle.
     */
    String fieldsToString() {
        return "";
    }
}
