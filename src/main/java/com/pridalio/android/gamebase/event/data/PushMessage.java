package com.pridalio.android.gamebase.event.data;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A received push message: id, title, body, and the extras as one JSON string. Its toString() is its JSON.
 */
public class PushMessage extends ValueObject {
    private String id;
    private String title;
    private String body;
    private String extras;

    @NonNull
    public static PushMessage from(@NonNull String json) {
        return JsonUtil.fromJson(json, PushMessage.class);
    }
}
