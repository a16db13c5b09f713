package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where the logger reaches the log collector, and whether its requests are written to logcat.
 */
public class LogApiConfig {
    /**
     * Process-wide static. It stays null until set and keeps its last value until it is set again.
     * When set, it replaces the zone's collector address.
     */
    private static volatile URL forcedUrl;
    private static volatile boolean debugMode;

    public static void setForcedUrl(@NonNull URL url) {
        forcedUrl = url;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * The collector's address for a path under the API version, e.g. {@code <base>/v1/log}.
     * The real addresses are not known here: without a forced URL each zone has a placeholder host.
     */
    @NonNull
    public static URL getUrl(@NonNull ServiceZone zone, @NonNull ApiVersion apiVersion, @NonNull String path)
            throws MalformedURLException {
        URL forced = forcedUrl;
        String base;
        if (forced != null) {
            base = forced.toString();
        } else if (zone == ServiceZone.ALPHA) {
            base = "https://log-collector-alpha.invalid";
        } else if (zone == ServiceZone.BETA) {
            base = "https://log-collector-beta.invalid";
        } else {
            base = "https://log-collector.invalid";
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return new URL(base + "/" + apiVersion.path() + "/" + path);
    }
}
