package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * What the user did with a notification, the message it showed, and the text typed into a reply action.
 */
public final class PushAction {
    public enum ActionType {
        OPEN_APP,
        OPEN_URL,
        REPLY,
        DISMISS
    }

    private final ActionType actionType;
    private final CynoVioPushMessage message;
    private final String userText;

    public PushAction(@NonNull ActionType actionType, @NonNull CynoVioPushMessage message, @Nullable String userText) {
        this.actionType = actionType;
        this.message = message;
        this.userText = userText;
    }

    @NonNull
    public ActionType getActionType() {
        return actionType;
    }

    @NonNull
    public CynoVioPushMessage getMessage() {
        return message;
    }

    @Nullable
    public String getUserText() {
        return userText;
    }
}
