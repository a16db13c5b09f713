package com.cynovio.android.iap.mobill;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs Mobill requests: HmacSHA256, keyed with the app key, over the method, the URL path, the
 * request time and the body, Base64 encoded.
 */
class MobillSigner {
    private static final String ALGORITHM = "HmacSHA256";

    @NonNull
    static String sign(@NonNull MobillRequestPost request, long requestTime)
            throws NoSuchAlgorithmException, InvalidKeyException {
        String message = request.getMethod() + "\n" + request.getUrl().getPath() + "\n"
                + requestTime + "\n" + request.getBody();
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(request.getAppKey().getBytes(StandardCharsets.UTF_8), ALGORITHM));
        byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
