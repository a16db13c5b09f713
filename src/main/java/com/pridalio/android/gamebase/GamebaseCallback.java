package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Gets the result of a call: a null exception means success (see GamebaseExceptionUtil.isSuccess).
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
