/*
 * Receives item-list query results; each call carries the IAP app key the query used, its nullable
 * results and a nullable exception.
 */
package com.pridalio.android.gamebase.analyticsreport.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableReceiptInfo
import org.json.JSONObject

/**
 * Told of each item list query and its result.
 */
interface GamebaseInternalOnItemListListener {
    /**
     * Result of the query for items not yet consumed: a receipt info and a list of receipts.
     */
    fun onItemListOfNotConsumed(
        iapAppKey: String,
        receipt: PurchasableReceiptInfo?,
        receipts: List<PurchasableReceipt>?,
        exception: GamebaseException?
    )

    /**
     * The purchase init settings arrive as raw JSON.
     */
    fun onItemList(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?)
}
