package com.pridalio.android.gamebase.internalreport

/**
 * The bundled rule data (defaultstability.txt) is hidden from a reader. No decoder is written for
 * it, so there is no result: the report works from the stability it is given or the cached one.
 */
@Suppress("UNUSED_PARAMETER")
fun decryptRuleData(data: String): String? = null
