/*
 * The receiver of each purchase attempt and its result, reported through a single callback.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Told of each purchase and its result.
 */
interface GamebaseInternalOnPurchaseListener {
    /**
     * A null or SUCCESS-coded exception means success (see isSucceed). Any parameter typed
     * nullable may be absent.
     */
    fun onPurchase(
        iapAppKey: String,
        storeCode: String,
        itemSeq: Long?,
        gamebaseProductId: String?,
        purchasePayload: String?,
        receipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        exception: GamebaseException?
    )
}
