package com.pridalio.android.gamebase.auth.appleid

/**
 * Constant for apple id adapter
 */
internal object AppleIdConstants {

    /**
     * The version of apple id adapter
     */
    const val version = "2.43.0"
}
