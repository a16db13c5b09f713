package com.pridalio.android.gamebase.internalreport

import com.pridalio.android.gamebase.internalreport.rule.InternalReportRule
import com.pridalio.android.gamebase.internalreport.rule.ReportRule
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

/**
 * What the rules keep per key: the pending delayed reports, the failure counts and the keys
 * already reported once.
 */
internal object PostWrapState {
    val pending = ConcurrentHashMap<String, Job>()
    val counts = ConcurrentHashMap<String, Int>()
    val reported: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

/**
 * Posts the failure report [block] under [key]; the [rule] decides whether and when it runs.
 */
fun postWrap(key: String, rule: InternalReportRule, block: () -> Unit) {
    rule.post(key, block)
}

/**
 * A success under [key]: a pending failure report is cancelled and the failure count starts over.
 */
fun stopPostWrap(key: String) {
    PostWrapState.pending.remove(key)?.cancel()
    PostWrapState.counts.remove(key)
}

/**
 * Runs the report [block] under [key] as the [rule] allows.
 */
fun reportWithRule(key: String, rule: ReportRule, block: () -> Unit) {
    rule.report(key, block)
}
