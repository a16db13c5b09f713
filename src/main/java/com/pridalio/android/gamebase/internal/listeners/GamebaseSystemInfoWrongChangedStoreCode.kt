package com.pridalio.android.gamebase.internal.listeners

/**
 * A store code change that should not happen: the current and the new code.
 */
class GamebaseSystemInfoWrongChangedStoreCode(
    val currStoreCode: String?,
    val newStoreCode: String?
)
