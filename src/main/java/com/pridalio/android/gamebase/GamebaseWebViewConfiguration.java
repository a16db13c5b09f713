package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The settings of an SDK web view, reported as they are.
 */
public class GamebaseWebViewConfiguration extends ValueObject {
}
