package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResults;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's user. Play gets only a hash of the id (its obfuscated account id), never the id.
 */
public class GoogleUser {
    private final String userId;
    private final String obfuscatedAccountId;

    private GoogleUser(String userId, String obfuscatedAccountId) {
        this.userId = userId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    @NonNull
    public static GoogleUser create(@NonNull String userId) throws IapException {
        try {
            // The id is encoded as UTF-8 before hashing, so the same id always gives the same
            // hash, whatever the device's default charset.
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(userId.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two lowercase digits, so the 32-byte digest always yields
                // 64 characters; a byte of 10 becomes "0a", not "a".
                hex.append(String.format("%02x", b));
            }
            return new GoogleUser(userId, hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IapException(IapResults.internalError("Cannot hash the user ID.", e));
        }
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
