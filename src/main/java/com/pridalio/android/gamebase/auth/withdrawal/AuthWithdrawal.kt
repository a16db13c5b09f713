/*
 * Handles account withdrawal, temporary withdrawal and its cancellation by building a request
 * object for each call and passing it to the injected RequestClient. Each method suspends its
 * coroutine until the client's callback resumes it, then returns whatever that callback delivered.
 * The client id and secret from the constructor go into every request. The client, id and secret
 * must all be non-null by the time a method runs, or the `!!` operators throw
 * NullPointerException.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.RequestClient
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.request.CancelTemporaryWithdrawalRequest
import com.pridalio.android.gamebase.auth.request.TemporaryWithdrawalRequest
import com.pridalio.android.gamebase.auth.request.WithdrawRequest
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValidationUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.Outcome
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * User Withdrawal 구현 클래스입니다.
 */
class AuthWithdrawal(
        private val client: RequestClient? = null,
        private val clientId: String? = null,
        private val clientSecret: String? = null) : Withdrawable, TemporaryWithdrawable {

    /**
     * 계정을 탈퇴한다.
     *
     * @param userId 유저 아이디
     * @param accessToken 액세스 토큰
     */
    override suspend fun withdraw(userId: String?, accessToken: String?): GamebaseException {
        Logger.d("AuthWithdraw", "requestWithdraw()")
        // Of the three methods, only withdraw validates userId before building its request; the
        // temporary withdrawal methods pass both arguments through unchecked.
        ValidationUtil.checkParameter(userId, "userId")
        val request = WithdrawRequest(userId, accessToken, clientId!!, clientSecret!!)
        // suspendCoroutine turns the client's callback into a return value. The continuation must
        // be resumed exactly once: a second resume throws IllegalStateException. If the client
        // never calls back, the caller stays suspended.
        return suspendCoroutine { continuation ->
            client!!.sendRequest(request) { exception -> continuation.resume(exception) }
        }
    }

    /**
     * 임시 탈퇴 요청.
     *
     * @param userId 유저 아이디
     * @param accessToken 액세스 토큰
     */
    override suspend fun requestTemporaryWithdrawal(
            userId: String?, accessToken: String?): Outcome<GamebaseException, TemporaryWithdrawalInfo> {
        Logger.d("AuthWithdraw", "requestTemporaryWithdrawal()")
        val request = TemporaryWithdrawalRequest(userId, accessToken, clientId!!, clientSecret!!)
        // The callback hands over a single Outcome that holds either the error or the withdrawal
        // info, and it is returned unchanged.
        return suspendCoroutine { continuation ->
            client!!.sendRequest(request) { result -> continuation.resume(result) }
        }
    }

    /**
     * 임시 탈퇴 취소 요청.
     *
     * @param userId 유저 아이디
     * @param accessToken 액세스 토큰
     */
    override suspend fun cancelTemporaryWithdrawal(userId: String?, accessToken: String?): GamebaseException {
        Logger.d("AuthWithdraw", "cancelTemporaryWithdrawal()")
        // Built the same way as the temporary withdrawal request, so both calls carry identical
        // credentials.
        val request = CancelTemporaryWithdrawalRequest(userId, accessToken, clientId!!, clientSecret!!)
        return suspendCoroutine { continuation ->
            client!!.sendRequest(request) { exception -> continuation.resume(exception) }
        }
    }
}
