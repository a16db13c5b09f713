package com.pridalio.android.gamebase.internalreport.rule

import com.pridalio.android.gamebase.internalreport.PostWrapState

/**
 * Reports once per key while the process lives.
 */
class ReportRule {

    internal fun report(key: String, block: () -> Unit) {
        if (PostWrapState.reported.add(key)) {
            block()
        }
    }
}
