package com.pridalio.android.gamebase.auth.mapping.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The ticket for a forced mapping: its key and the provider it maps.
 */
class ForcingMappingTicket(val forcingMappingKey: String?, val idPCode: String?) : ValueObject()
