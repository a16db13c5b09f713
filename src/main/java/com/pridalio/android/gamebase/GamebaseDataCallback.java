package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Gets the data of a call, or the exception that stopped it.
 */
public interface GamebaseDataCallback<T> {
    void onResult(T data, GamebaseException exception);
}
