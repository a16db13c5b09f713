/*
 * Holds one received push message: a required id, an optional title and body, and an extras map.
 * All are read back through getters.
 */
package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A received push message: its id, the optional title and body, and the extra key-value pairs sent with it.
 */
public final class CynoVioPushMessage {
    private final String messageId;
    private final String title;
    private final String body;
    private final Map<String, Object> extras;

    public CynoVioPushMessage(@NonNull String messageId, @Nullable String title, @Nullable String body,
                              @Nullable Map<String, Object> extras) {
        this.messageId = messageId;
        this.title = title;
        this.body = body;
        // A null map becomes an empty map, so getExtras never returns null. Otherwise the entries
        // are copied into a LinkedHashMap that keeps the caller's order and are wrapped as
        // unmodifiable. Later changes to the caller's map do not show, and writes through
        // getExtras throw. The values themselves are shared, not copied.
        this.extras = extras == null ? Collections.emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(extras));
    }

    @NonNull
    public String getMessageId() {
        return messageId;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @NonNull
    public Map<String, Object> getExtras() {
        return extras;
    }
}
