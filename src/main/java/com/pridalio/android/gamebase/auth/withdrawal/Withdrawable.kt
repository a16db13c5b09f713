/*
 * Declares account withdrawal as a suspend function. It also gives a callback overload that
 * launches it in CoroutineUtil.defaultScope, returns at once, and later hands the resulting
 * exception to the callback.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.CoroutineUtil

interface Withdrawable {

    fun withdraw(userId: String, accessToken: String,
                 callback: GamebaseCallback?) {
        with(CoroutineUtil) {
            CoroutineUtil.launch(CoroutineUtil.defaultScope, "Withdrawable.withdraw") {
                // With a null callback the withdrawal still executes, but its result is discarded.
                withdraw(userId, accessToken).let { error ->
                    callback?.onCallback(error)
                }
            }
        }
    }

    suspend fun withdraw(userId: String?, accessToken: String?): GamebaseException
}
