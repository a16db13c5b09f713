package com.pridalio.android.gamebase.reportlistener

import com.pridalio.android.gamebase.GamebaseInternalReport

/**
 * How the SDK's modules reach the internal report: the base registry holds it.
 */
class InternalReportListener(val internalReport: GamebaseInternalReport)
