package com.pridalio.android.gamebase.analyticsreport.listener

import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Told of each level-up sent to analytics and its result.
 */
interface GamebaseInternalOnLevelUpListener {
    fun onLevelUp(level: Int?, levelUpData: LevelUpData?, exception: GamebaseException?)
}
