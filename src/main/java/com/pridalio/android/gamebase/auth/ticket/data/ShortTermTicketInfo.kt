/*
 * Holds a short-term ticket parsed from a JSON response by from. It returns null for null input or
 * for any exception thrown while parsing, and toString gives the object back as JSON.
 */
package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

data class ShortTermTicketInfo(
    val ticket: String?
) : ValueObject() {

    companion object {
        @JvmStatic
        fun from(response: String?): ShortTermTicketInfo? {
            if (response == null) return null

            try {
                return fromJson(response, ShortTermTicketInfo::class.java)
            } catch (e: Exception) {
                // Nothing to do
            }
            return null
        }
    }

    override fun toString(): String = toJsonString()
}
