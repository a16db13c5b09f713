/*
 * Logout contract with one suspending call that implementers provide. The logout wrapper runs that
 * call on a coroutine in the default scope and hands the returned exception, or null, to the
 * callback; a null callback drops the result.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.CoroutineUtil

interface Logoutable {

    suspend fun logoutSuspend(userId: String, accessToken: String): GamebaseException?

    fun logout(userId: String, accessToken: String, callback: GamebaseCallback?) {
        CoroutineUtil.launch(CoroutineUtil.defaultScope, "Logoutable.logout") {
            val exception: GamebaseException? = logoutSuspend(userId, accessToken)
            callback?.onCallback(exception)
        }
    }
}
