package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The token of a login; the report reads its user id.
 */
class AuthToken(val userId: String?) : ValueObject()
