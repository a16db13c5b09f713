/*
 * Null-safe Kotlin success and error checks delegating to GamebaseExceptionUtil.isSuccess.
 */
package com.pridalio.android.gamebase.base

fun GamebaseException?.isSucceed(): Boolean = GamebaseExceptionUtil.isSuccess(this)

fun GamebaseException?.isError(): Boolean = !isSucceed()
