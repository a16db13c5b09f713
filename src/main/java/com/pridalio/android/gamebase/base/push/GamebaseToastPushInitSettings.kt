package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The push settings the SDK registers with: the push app key and type.
 */
class GamebaseToastPushInitSettings(val appKey: String?, val pushType: String?) : ValueObject()
