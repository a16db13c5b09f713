package com.pridalio.android.gamebase.internal.listeners

/**
 * Told of each core data initialisation result.
 */
interface GamebaseCoreDataInitializeListener {
    fun <T> onCoreDataInitialize(obj: T)
}
