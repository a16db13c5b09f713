package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The level-up data the game hands to analytics, reported as it is.
 */
class LevelUpData : ValueObject()
