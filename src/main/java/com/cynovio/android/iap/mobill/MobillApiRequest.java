package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Mobill API call: a POST of a JSON body to one address of the store server.
 */
class MobillApiRequest extends MobillRequestPost {
    private final URL url;
    private final String body;

    MobillApiRequest(@NonNull URL url, @NonNull String appKey,
                     @Nullable Map<String, String> customHeaders, @NonNull JSONObject body) {
        super(appKey, customHeaders);
        this.url = url;
        this.body = body.toString();
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getBody() {
        return body;
    }
}
