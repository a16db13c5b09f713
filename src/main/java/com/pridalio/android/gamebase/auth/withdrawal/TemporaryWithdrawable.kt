/*
 * Declares temporary withdrawal and its cancellation as suspend functions. Each also gets a
 * default callback overload that launches the suspend version in CoroutineUtil.defaultScope and
 * returns immediately. Implementers only supply the suspend versions, and callers outside
 * coroutines use the overloads. Results arrive later on the callback.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.CoroutineUtil
import com.pridalio.android.gamebase.base.util.Outcome

interface TemporaryWithdrawable {

    suspend fun requestTemporaryWithdrawal(userId: String?, accessToken: String?): Outcome<GamebaseException, TemporaryWithdrawalInfo>

    fun requestTemporaryWithdrawal(userId: String, accessToken: String,
                                   callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
        with(CoroutineUtil) {
            CoroutineUtil.launch(CoroutineUtil.defaultScope, "TemporaryWithdrawable.requestTemporaryWithdrawal") {
                // fold splits the Outcome into two branches. The error branch reports
                // onResult(null, error) and the data branch reports onResult(info, null), so
                // exactly one argument is set per call.
                requestTemporaryWithdrawal(userId, accessToken)
                    .fold(
                        { error -> callback?.onResult(null, error) },
                        { result -> callback?.onResult(result, null) }
                    )
            }
        }
    }

    suspend fun cancelTemporaryWithdrawal(userId: String?, accessToken: String?): GamebaseException

    fun cancelTemporaryWithdrawal(userId: String, accessToken: String,
                                  callback: GamebaseCallback?) {
        with(CoroutineUtil) {
            CoroutineUtil.launch(CoroutineUtil.defaultScope, "TemporaryWithdrawable.cancelTemporaryWithdrawal") {
                // A null callback does not stop the cancellation; the request still runs and its
                // result is simply dropped.
                cancelTemporaryWithdrawal(userId, accessToken).let { error ->
                    callback?.onCallback(error)
                }
            }
        }
    }
}
