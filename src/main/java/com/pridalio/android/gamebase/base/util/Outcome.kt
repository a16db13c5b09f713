package com.pridalio.android.gamebase.base.util

/**
 * Either an error or a value, never both.
 */
sealed class Outcome<out E, out V> {
    class Error<out E, out V>(val error: E) : Outcome<E, V>()
    class Value<out E, out V>(val value: V) : Outcome<E, V>()

    fun <R> fold(onError: (E) -> R, onValue: (V) -> R): R = when (this) {
        is Error -> onError(error)
        is Value -> onValue(value)
    }
}
