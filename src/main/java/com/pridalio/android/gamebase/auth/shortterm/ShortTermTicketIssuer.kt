/*
 * Fetches a short-term ticket over the Gamebase web socket, turning the socket's callback into a
 * suspending call. The three public entry points differ only in the request they send: a request
 * the caller gives, a ShortTermTicketForUserRequest, or a ShortTermTicketRequest, the last two
 * built from the request info. All of them go through requestShortTermTicket. Each of its paths
 * resumes with a pair: the ticket and null on success, or null and an exception on any failure.
 */
package com.pridalio.android.gamebase.auth.shortterm

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.request.ShortTermTicketForUserRequest
import com.pridalio.android.gamebase.auth.request.ShortTermTicketRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.MessageType
import com.pridalio.android.gamebase.reportWithJson
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback
import com.pridalio.android.gamebase.websocket.WebSocketResponse
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val tag = "ShortTermTicket"

/**
 * Sends the request as given; requestInfo is used only for the user id in the log line.
 */
suspend fun issueShortTermTicket(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo,
    request: WebSocketRequest,
): Pair<String?, GamebaseException?> {
    return requestShortTermTicket(webSocket, requestInfo, request)
}

/**
 * Same flow, with the per-user ticket request built from requestInfo.
 */
suspend fun issueShortTermTicketForUser(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo,
): Pair<String?, GamebaseException?> {
    return requestShortTermTicket(webSocket, requestInfo, ShortTermTicketForUserRequest(requestInfo))
}

suspend fun issueShortTermTicketDefault(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo,
): Pair<String?, GamebaseException?> {
    return requestShortTermTicket(webSocket, requestInfo, ShortTermTicketRequest(requestInfo))
}

/**
 * Bridges the callback-based webSocket.request into a suspension. Errors raised here use the
 * ShortTermTicket domain with code 8999 and an appended message. Failures reported by the socket
 * or the server keep their own exception instead.
 */
private suspend fun requestShortTermTicket(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo,
    request: WebSocketRequest,
): Pair<String?, GamebaseException?> = suspendCoroutine {
    // Without a socket no request can go out, so the continuation is resumed at once with an error
    // pair and no callback is registered.
    if (webSocket == null) {
        val gamebaseException = GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
            8999,
            "'webSocket' is null"
        )
        it.resume(Pair(null, gamebaseException))
        return@suspendCoroutine
    }

    webSocket.request(request, object : WebSocketRequestCallback {
        override fun onCompleted(
            messageType: MessageType,
            response: WebSocketResponse?,
            gamebaseException: GamebaseException?,
        ) {
            // The response carries the ticket, so only its presence is logged.
            Logger.v(
                tag,
                "${request.getApiId()}(${requestInfo.userId}) : " +
                    (if (response == null) "null" else "response received")
            )

            // A successful transport with no response still counts as a failure and is reported,
            // because there is no ticket to return.
            if (GamebaseExceptionUtil.isSuccess(gamebaseException)) {
                // success
                if (response == null) {
                    Logger.w(tag, "GamebaseException is null but response is null, too!")
                    val exception = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                        8999,
                        "GamebaseException is null but response is null, too!"
                    )
                    reportWithJson(
                        "suspendIssueShortTermTicketInternal",
                        "GamebaseException is null but response is null, too!",
                        exception
                    )
                    it.resume(Pair(null, exception))
                } else {
                    // isSuccess checks the server's own result. When it is true, the response's
                    // JSON text is parsed, and either a parse failure or a missing ticket field
                    // ends as error 8999.
                    if (response.isSuccess()) {
                        val shortTermTicketInfo =
                            ShortTermTicketInfo.from(response.toString())
                        if (shortTermTicketInfo?.ticket == null) {
                            val errorMsg =
                                "Failed to convert response to ShortTermTicketInfo VO.\nresponse : $response"
                            Logger.w(tag, errorMsg)
                            val exception = GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                8999,
                                errorMsg
                            )
                            reportWithJson(
                                "suspendIssueShortTermTicketInternal",
                                errorMsg,
                                exception
                            )
                            it.resume(Pair(null, exception))
                        } else {
                            it.resume(Pair(shortTermTicketInfo.ticket, null))
                        }
                    } else {

                        // The server refused the request, so the error is built from the response
                        // itself and tagged with this request's API id.
                        val exception = response.toException(
                            "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                            request.getApiId()
                        )
                        it.resume(Pair(null, exception))
                    }
                }
            } else {
                // failure
                Logger.w(tag, "webSocket.request() failed : $gamebaseException")
                // Transport-level failure: the web socket's own exception is passed through
                // unchanged.
                it.resume(Pair(null, gamebaseException))
            }
        }
    })
}
