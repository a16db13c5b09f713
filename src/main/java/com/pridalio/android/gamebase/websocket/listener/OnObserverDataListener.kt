package com.pridalio.android.gamebase.websocket.listener

import com.pridalio.android.gamebase.observer.ObserverData

/**
 * Told of each observer message.
 */
interface OnObserverDataListener {
    fun onObserverData(observerData: ObserverData)
}
