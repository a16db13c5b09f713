package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The data of a logged-out event, reported as it is.
 */
class GamebaseEventLoggedOutData : ValueObject()
