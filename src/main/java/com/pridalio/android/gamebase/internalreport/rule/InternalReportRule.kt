package com.pridalio.android.gamebase.internalreport.rule

import com.pridalio.android.gamebase.base.coroutine.CoroutineUtil
import com.pridalio.android.gamebase.internalreport.PostWrapState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * A failure is reported after [delayMillis] unless a success under the same key stops it first.
 * While one is pending, further failures under the key add no other report.
 */
open class InternalReportRule(private val delayMillis: Long = 2000L) {

    internal open fun post(key: String, block: () -> Unit) {
        PostWrapState.pending.computeIfAbsent(key) {
            CoroutineUtil.launch(CoroutineUtil.defaultScope, "postWrap.$key") {
                delay(delayMillis)
                if (PostWrapState.pending.remove(key, coroutineContext[Job])) {
                    block()
                }
            }
        }
    }
}
