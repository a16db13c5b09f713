package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;

/**
 * A value that is read from and written to JSON.
 */
public abstract class ValueObject {

    public static <T> T fromJson(String json, Class<T> cls) {
        return JsonUtil.fromJson(json, cls);
    }

    @NonNull
    public String toJsonString() {
        return JsonUtil.toJSONString(this);
    }

    @NonNull
    @Override
    public String toString() {
        return toJsonString();
    }
}
