package com.pridalio.android.gamebase.auth.ticket.data

/**
 * What a short-term ticket is asked for with: the user, the user's access token and the ticket's purpose.
 */
data class ShortTermsTicketRequestInfo(
    val userId: String,
    val accessToken: String,
    val purpose: String
)
