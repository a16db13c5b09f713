package com.pridalio.android.gamebase.analyticsreport.listener

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Told of each completed purchase sent to analytics and its result.
 */
interface GamebaseInternalOnPurchaseCompleteListener {
    fun onPurchaseComplete(userLevel: Int?, paymentSeq: String, exception: GamebaseException?)
}
