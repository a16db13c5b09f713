package com.cynovio.android.module;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the names of the SDK modules that the app has started.
 */
public final class ModuleRegistrar {
    private static final Set<String> modules = Collections.synchronizedSet(new LinkedHashSet<>());

    private ModuleRegistrar() {
    }

    /**
     * Registers a module by name. Returns false when it was registered already.
     */
    public static boolean register(Context context, String moduleName) {
        return modules.add(moduleName);
    }
}
