package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A purchase receipt; the report reads its payment number.
 */
class PurchasableReceipt(val paymentSeq: String?) : ValueObject()
