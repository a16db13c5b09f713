/*
 * Holds one process-wide URL in a static field: setForcedUrl replaces it, and getForcedUrl returns
 * null until it has been set.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;

public class MobillConfig {
    private static URL forcedUrl;

    public static void setForcedUrl(@NonNull URL url) {
        forcedUrl = url;
    }

    @Nullable
    public static URL getForcedUrl() {
        return forcedUrl;
    }
}
