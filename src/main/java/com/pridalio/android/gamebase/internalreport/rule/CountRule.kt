package com.pridalio.android.gamebase.internalreport.rule

import com.pridalio.android.gamebase.internalreport.PostWrapState

/**
 * Counts the failures under a key since its last success; every [count]-th one is reported at once.
 */
class CountRule(private val count: Int = 3) : InternalReportRule() {

    override fun post(key: String, block: () -> Unit) {
        if (PostWrapState.counts.merge(key, 1, Int::plus)!! % count == 0) {
            block()
        }
    }
}
