/*
 * Wraps one boolean key of a preference store with a fixed default, so callers read and write the
 * flag without repeating the key or the default.
 */
package com.alvero.prefs;

import com.alvero.registry.PreferenceStore;
import org.jetbrains.annotations.NotNull;

public final class ConfigFlag {
    @NotNull private final PreferenceStore registry;
    @NotNull private final String key;
    private final boolean defaultValue;

    public ConfigFlag(@NotNull PreferenceStore registry, @NotNull String key, boolean defaultValue) {
        this.registry = registry;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        return registry.getBoolean(key, defaultValue);
    }

    /**
     * Gives the same result as get(); both read through the store on every call.
     */
    public boolean isEnabled() {
        return get();
    }

    public void set(boolean v) {
        registry.setBoolean(key, v);
    }
}
