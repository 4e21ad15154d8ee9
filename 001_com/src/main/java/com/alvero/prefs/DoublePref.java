/*
 * Binds one key and a fixed default to a preference store and reads or writes that key as a
 * double; nothing is cached, so each get asks the store again and passes the default along.
 */
package com.alvero.prefs;

import com.alvero.registry.PreferenceStore;
import org.jetbrains.annotations.NotNull;

public final class DoublePref {
    @NotNull private final PreferenceStore registry;
    @NotNull private final String key;
    private final double defaultValue;

    public DoublePref(@NotNull PreferenceStore registry, @NotNull String key, double defaultValue) {
        this.registry = registry;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public double get() {
        return registry.getDouble(key, defaultValue);
    }

    public void set(double v) {
        registry.setDouble(key, v);
    }
}
