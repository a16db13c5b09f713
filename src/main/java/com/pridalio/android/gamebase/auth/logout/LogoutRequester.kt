/*
 * Sends a logout request for one user over the Gamebase web socket and suspends until the reply
 * arrives. The client id and secret given to the constructor go into every LogoutRequest, along
 * with the user id and access token.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.request.LogoutRequest
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.suspendCoroutine

internal class LogoutRequester(
    private val webSocket: GamebaseWebSocket? = null,
    private val clientId: String? = null,
    private val clientSecret: String? = null
) : Logoutable {

    override suspend fun logoutSuspend(
        userId: String,
        accessToken: String,
    ): GamebaseException? {
        Logger.d("AuthLogout", "requestLogout()")

        val request = LogoutRequest(
            userId,
            accessToken,
            clientId!!,
            clientSecret!!
        )

        // LogoutHandler receives the continuation, so this call stays suspended until that handler
        // resumes it with the result.
        return suspendCoroutine { continuation ->
            webSocket!!.request(request, LogoutHandler(continuation))
        }
    }
}
