/*
 * Adapts a WebSocketRequestCallback to a coroutine Continuation: passed as the request's callback,
 * its first onCompleted resumes the continuation with null or an error.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.auth.request.LogoutRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.MessageType
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Domain of the errors built here.
 */
private const val DOMAIN = "com.pridalio.android.gamebase.auth.logout.LogoutRequester"

/**
 * Resumes logoutSuspend once: null on success, else the transport's or the server's error.
 */
internal class LogoutHandler(
    private val continuation: Continuation<GamebaseException?>
) : WebSocketRequestCallback {
    /**
     * A Continuation may be resumed only once, so later calls are logged and dropped.
     */
    private val resumed = AtomicBoolean()

    override fun onCompleted(
        messageType: MessageType,
        response: WebSocketResponse?,
        gamebaseException: GamebaseException?
    ) {
        if (!resumed.compareAndSet(false, true)) {
            Logger.w("AuthLogout", "Logout answered more than once; ignored")
            return
        }
        continuation.resume(
            when {
                // Same order as RequestClient.errorOf: the transport's error first, then a missing
                // answer, then the answer's own error.
                !GamebaseExceptionUtil.isSuccess(gamebaseException) -> gamebaseException
                response == null -> GamebaseError.newErrorWithAppendMessage(DOMAIN, 8999, "response is null")
                else -> response.toException(DOMAIN, LogoutRequest.API_ID)
            }
        )
    }
}
