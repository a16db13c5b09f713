package com.pridalio.android.gamebase;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.PreferencesUtil;

import java.util.Locale;
import java.util.UUID;

/**
 * What the device and the game's configuration say: the OS, the device kind, languages, country,
 * network and carrier, and the ids. Read at each call, so a change of network or locale shows.
 */
public final class GamebaseSystemInfo {
    private static final GamebaseSystemInfo instance = new GamebaseSystemInfo();

    private volatile Context context;
    private volatile GamebaseConfiguration configuration;

    private GamebaseSystemInfo() {
    }

    @NonNull
    public static GamebaseSystemInfo getInstance() {
        return instance;
    }

    public void initialize(@NonNull Context context, @NonNull GamebaseConfiguration configuration) {
        this.context = context.getApplicationContext();
        this.configuration = configuration;
    }

    private Context context() {
        Context c = context;
        if (c == null) {
            throw new IllegalStateException("GamebaseSystemInfo is not initialized");
        }
        return c;
    }

    private GamebaseConfiguration configuration() {
        context();
        return configuration;
    }

    @NonNull
    public String getOsType() {
        return "Android";
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public boolean isTablet() {
        int size = context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @NonNull
    public String getOsVersionString() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The configured zone in lower case, "real" when none is configured.
     */
    @NonNull
    public String getZoneType() {
        String zoneType = configuration().getZoneType();
        return TextUtils.isEmpty(zoneType) ? "real" : zoneType.toLowerCase(Locale.ROOT);
    }

    public String getAppId() {
        return configuration().getAppId();
    }

    public String getAppVersion() {
        return configuration().getAppVersion();
    }

    public String getServerApiVersion() {
        return Constants.SERVER_API_VERSION;
    }

    @Nullable
    public String getGameEngine() {
        return configuration().getGameEngine();
    }

    public String getStoreCode() {
        return configuration().getStoreCode();
    }

    /**
     * An id for this installation, made on the first call and kept in the preferences.
     */
    @Nullable
    public synchronized String getGuestUUID() {
        String uuid = PreferencesUtil.getEncryptedString("guest_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtil.putEncryptedString("guest_uuid", uuid);
        }
        return uuid;
    }

    @Nullable
    public String getDeviceKey() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SDK shows its texts in the device's language.
     */
    @Nullable
    public String getDisplayLanguageCode() {
        return getDeviceLanguageCode();
    }

    @Nullable
    public String getCountryCodeOfDevice() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The active network's type name, e.g. "WIFI" or "MOBILE"; "NONE" without a connection.
     */
    @SuppressWarnings("deprecation")
    public String getNetworkName() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    public String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperatorName();
    }
}
