package com.pridalio.android.gamebase.observer

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A message from the observer: its type (e.g. "heartbeat") and code.
 */
class ObserverData(val type: String?, val code: Int?) : ValueObject()
