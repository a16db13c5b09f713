package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * Told when the launching information changes.
 */
interface GamebaseLaunchingInfoUpdateListener {
    fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo)
}
