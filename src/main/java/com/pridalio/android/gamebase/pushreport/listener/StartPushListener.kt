/*
 * The receiver of each push registration attempt, with the settings and configuration used and its
 * result.
 */
package com.pridalio.android.gamebase.pushreport.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions

/**
 * Told of each push registration and its result.
 */
interface StartPushListener {
    /**
     * notificationOptions may be null. A null exception, or one with the success code, means
     * registration succeeded (see isSucceed).
     */
    fun onPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        exception: GamebaseException?
    )
}
