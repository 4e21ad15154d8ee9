/*
 * Binds one key and a fixed default to a preference store and reads or writes that key as an int;
 * each get reflects the store's current value, because nothing is cached here.
 */
package com.alvero.prefs;

import com.alvero.registry.PreferenceStore;
import org.jetbrains.annotations.NotNull;

public final class IntPref {
    @NotNull private final PreferenceStore registry;
    @NotNull private final String key;
    private final int defaultValue;

    public IntPref(@NotNull PreferenceStore registry, @NotNull String key, int defaultValue) {
        this.registry = registry;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public int get() {
        return registry.getInt(key, defaultValue);
    }

    public void set(int v) {
        registry.setInt(key, v);
    }
}
