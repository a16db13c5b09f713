/*
 * Builds a new AppleIdAuthProvider on every call; @JvmStatic exposes create as a static method to
 * Java callers.
 */
package com.pridalio.android.gamebase.auth.appleid

import com.pridalio.android.gamebase.base.auth.AuthProvider

object AuthProviderFactory {
    @JvmStatic
    fun create(): AuthProvider {
        return AppleIdAuthProvider()
    }
}
