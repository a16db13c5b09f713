package com.pridalio.android.gamebase.language

/**
 * Where the SDK's strings come from.
 */
enum class GamebaseStringSourceType {
    /** A file bundled in the app's assets. */
    FILE
}
