package com.pridalio.android.gamebase.websocket.listener

import com.pridalio.android.gamebase.serverpush.ServerPushData

/**
 * Told of each server push message.
 */
interface OnServerPushListener {
    fun onServerPush(serverPushData: ServerPushData)
}
