package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The new settings of a transfer account; the report leaves the password out.
 */
class TransferAccountRenewConfiguration(val accountPassword: String?) : ValueObject()
