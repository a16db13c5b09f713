package com.pridalio.android.gamebase.analyticsreport.listener

/**
 * Told when analytics resets the user level.
 */
interface GamebaseInternalOnResetUserLevelListener {
    fun onResetUserLevel(message: String?)
}
