/*
 * Called on each login with the new token and two provider codes, either of which may be null.
 */
package com.pridalio.android.gamebase.auth.listener

import com.pridalio.android.gamebase.auth.data.AuthToken

/**
 * Told of each login.
 */
interface AuthTokenChangeListener {
    fun onLoggedIn(authToken: AuthToken, idpCode: String?, lastProviderIdpCode: String?)
}
