package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.Nullable;

/**
 * Looks up the app's resources by name and by id.
 */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    /**
     * The id of the app's resource with this name and type (e.g. "string", "drawable", "raw"), or 0 if none.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Whether the id can be a resource's: 0 never is.
     */
    public static boolean isValidResourceId(int resId) {
        return resId != 0;
    }

    /**
     * The entry name of the resource (e.g. "ic_push" for R.drawable.ic_push), or null for 0 or an unknown id.
     */
    @Nullable
    public static String getResourceEntryName(Context context, int resId) {
        if (!isValidResourceId(resId)) {
            return null;
        }
        try {
            return context.getResources().getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
