package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The notification options of a push registration, reported as they are.
 */
class GamebaseNotificationOptions : ValueObject()
