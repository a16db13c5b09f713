package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The transfer account issued or queried, reported as it is.
 */
class TransferAccountInfo : ValueObject()
