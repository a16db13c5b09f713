package com.pridalio.android.gamebase.language

import android.content.Context

/**
 * Loads a named text; null when there is none.
 */
interface StringLoader {
    fun loadString(context: Context, name: String): String?
}
