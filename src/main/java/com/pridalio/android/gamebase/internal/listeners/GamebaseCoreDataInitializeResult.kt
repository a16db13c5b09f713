package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * The result of a core data initialisation: the error (null on success) and the configuration.
 */
class GamebaseCoreDataInitializeResult(
    val gbException: GamebaseException?,
    val configuration: GamebaseConfiguration
)
