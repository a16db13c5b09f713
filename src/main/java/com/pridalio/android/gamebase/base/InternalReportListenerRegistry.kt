package com.pridalio.android.gamebase.base

import com.pridalio.android.gamebase.reportlistener.InternalReportListener

/**
 * The registered internal report listener. The SDK has one internal report, so a rebuilt report
 * that registers again replaces the earlier one.
 */
@Volatile
var internalReportListener: InternalReportListener? = null
    private set

fun addInternalReportListener(listener: InternalReportListener) {
    internalReportListener = listener
}
