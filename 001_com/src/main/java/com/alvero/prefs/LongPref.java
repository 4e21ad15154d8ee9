/*
 * Binds one key to a preference store for long values; the default is held as an int and widened
 * to long when it is handed to getLong on each read.
 */
package com.alvero.prefs;

import com.alvero.registry.PreferenceStore;
import org.jetbrains.annotations.NotNull;

public final class LongPref {
    @NotNull private final PreferenceStore registry;
    @NotNull private final String key;
    private final int defaultValue;

    public LongPref(@NotNull PreferenceStore registry, @NotNull String key, int defaultValue) {
        this.registry = registry;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public long getValue() {
        return registry.getLong(key, defaultValue);
    }

    public void setValue(long v) {
        registry.setLong(key, v);
    }
}
