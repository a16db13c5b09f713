package com.pridalio.android.gamebase.base.coroutine

import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The SDK's one coroutine scope. A failure inside a launched block is logged under its tag and
 * does not reach the app or the other blocks.
 */
object CoroutineUtil {
    private val exceptionHandler = CoroutineExceptionHandler { context, throwable ->
        Logger.w(context[CoroutineName]?.name ?: "CoroutineUtil", "Exception occurred : $throwable")
    }

    val defaultScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + exceptionHandler)

    fun launch(scope: CoroutineScope, tag: String, block: suspend CoroutineScope.() -> Unit): Job {
        return scope.launch(CoroutineName(tag), block = block)
    }
}
