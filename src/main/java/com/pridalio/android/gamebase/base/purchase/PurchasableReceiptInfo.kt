package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The receipt information of an item list, reported as it is.
 */
class PurchasableReceiptInfo : ValueObject()
