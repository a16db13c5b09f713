package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What the game gives the SDK at initialisation: its app id and version, the zone ("alpha",
 * "beta" or "real"), the store and, when an engine plugin runs it, the game engine.
 */
public class GamebaseConfiguration extends ValueObject {
    private final String appId;
    private final String appVersion;
    private final String zoneType;
    private final String storeCode;
    private final String gameEngine;

    public GamebaseConfiguration(@NonNull String appId, @NonNull String appVersion, @Nullable String zoneType,
                                 @NonNull String storeCode, @Nullable String gameEngine) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.zoneType = zoneType;
        this.storeCode = storeCode;
        this.gameEngine = gameEngine;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Nullable
    public String getZoneType() {
        return zoneType;
    }

    public String getStoreCode() {
        return storeCode;
    }

    @Nullable
    public String getGameEngine() {
        return gameEngine;
    }
}
