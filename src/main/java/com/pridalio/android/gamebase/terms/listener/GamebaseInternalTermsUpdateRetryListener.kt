package com.pridalio.android.gamebase.terms.listener

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * Told when a terms update is retried after a failure.
 */
interface GamebaseInternalTermsUpdateRetryListener {
    fun onUpdateRetry(termsSeq: Int, termsVersion: String, updateTermsPayload: JSONObject, gbException: GamebaseException)
}
