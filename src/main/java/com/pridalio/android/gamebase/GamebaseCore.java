package com.pridalio.android.gamebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;

/**
 * The SDK's core state: the project, whether it is initialised, and the internal report it owns.
 */
public final class GamebaseCore {
    private static final GamebaseCore instance = new GamebaseCore();

    private volatile Context applicationContext;
    private volatile String projectId;
    private volatile String iaeName;
    private volatile boolean initialized;
    private volatile GamebaseInternalReport internalReport;

    private GamebaseCore() {
    }

    @NonNull
    public static GamebaseCore getInstance() {
        return instance;
    }

    /**
     * Readies the preferences and the system information for the given configuration, and stores
     * its zone as the last user zone, which a later start reads before the SDK is initialised.
     */
    public void initialize(@NonNull Context context, @NonNull GamebaseConfiguration configuration) {
        applicationContext = context.getApplicationContext();
        PreferencesUtil.initialize(applicationContext);
        GamebaseSystemInfo.getInstance().initialize(applicationContext, configuration);
        projectId = configuration.getAppId();
        PreferencesUtil.putEncryptedString("init_last_user_zone_type", GamebaseSystemInfo.getInstance().getZoneType());
        initialized = true;
    }

    /**
     * Creates the internal report for the zone of the configuration and holds it. A null stability
     * lets the report use the one cached for the zone.
     */
    @NonNull
    public GamebaseInternalReport createInternalReport(@Nullable LaunchingStability stability, @Nullable String appTypeCode) {
        GamebaseInternalReport report = new GamebaseInternalReport(applicationContext, stability,
                GamebaseSystemInfo.getInstance().getZoneType(), appTypeCode);
        internalReport = report;
        return report;
    }

    @Nullable
    public String getProjectId() {
        return projectId;
    }

    /**
     * Nothing in this tree sets it, so it stays null and the report leaves GBIAEName out.
     */
    @Nullable
    public String getIaeName() {
        return iaeName;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Nullable
    public GamebaseInternalReport getInternalReport() {
        return internalReport;
    }
}
