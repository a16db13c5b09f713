package com.cynovio.android.security;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest that gives the hex form of a string's hash.
 */
public final class HashAlgorithm {
    private final MessageDigest digest;

    private HashAlgorithm(MessageDigest digest) {
        this.digest = digest;
    }

    @NonNull
    public static HashAlgorithm md5() throws NoSuchAlgorithmException {
        return new HashAlgorithm(MessageDigest.getInstance("MD5"));
    }

    /**
     * @return the lower-case hex digest of the UTF-8 bytes of the text
     */
    @NonNull
    public String hash(@NonNull String text) {
        byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
