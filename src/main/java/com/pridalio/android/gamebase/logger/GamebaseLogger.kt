package com.pridalio.android.gamebase.logger

/**
 * The base of the SDK's loggers; the internal report is one.
 */
abstract class GamebaseLogger
