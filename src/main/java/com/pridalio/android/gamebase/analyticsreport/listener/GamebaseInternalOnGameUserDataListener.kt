package com.pridalio.android.gamebase.analyticsreport.listener

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Told of each game user data sent to analytics and its result.
 */
interface GamebaseInternalOnGameUserDataListener {
    fun onGameUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?)
}
