package com.pridalio.android.gamebase.serverpush

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A server push message: its type (e.g. "transferKickout").
 */
class ServerPushData(val type: String?) : ValueObject()
