package com.pridalio.android.gamebase.base.push

import android.content.Context

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * A push adapter (FCM and the like): its version, and a check that the app is set up for it.
 */
interface Pushable {
    val adapterVersion: String

    /**
     * Returns null when the app is set up for this adapter, otherwise the error that says what is missing.
     */
    fun validate(context: Context): GamebaseException?
}
