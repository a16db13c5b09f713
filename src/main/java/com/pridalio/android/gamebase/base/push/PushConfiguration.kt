package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The game's push configuration, reported as it is.
 */
class PushConfiguration : ValueObject()
