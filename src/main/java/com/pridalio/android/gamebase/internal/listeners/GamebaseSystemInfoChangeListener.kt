package com.pridalio.android.gamebase.internal.listeners

/**
 * Told when the system information's store code changes.
 */
interface GamebaseSystemInfoChangeListener {
    fun <T> onChangedStoreCodeInfo(obj: T)
}
