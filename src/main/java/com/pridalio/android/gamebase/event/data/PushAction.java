package com.pridalio.android.gamebase.event.data;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What the user did with a notification (actionType), its message, and the text typed into a reply.
 */
public class PushAction extends ValueObject {
    private String actionType;
    private PushMessage message;
    private String userText;

    @NonNull
    public static PushAction from(@NonNull String json) {
        return JsonUtil.fromJson(json, PushAction.class);
    }
}
