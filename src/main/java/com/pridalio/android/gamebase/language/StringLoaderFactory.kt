package com.pridalio.android.gamebase.language

import android.content.Context
import java.io.IOException

/**
 * Makes the loader for a string source.
 */
object StringLoaderFactory {

    fun create(source: Pair<GamebaseStringSourceType, String>): StringLoader =
        when (source.first) {
            GamebaseStringSourceType.FILE -> FileStringLoader
        }

    /**
     * Reads the named file from the app's assets; null when the app bundles none.
     */
    private object FileStringLoader : StringLoader {
        override fun loadString(context: Context, name: String): String? =
            try {
                context.assets.open(name).bufferedReader().use { it.readText() }
            } catch (e: IOException) {
                null
            }
    }
}
