/*
 * Typed handle for one int entry in a PreferenceStore, with get and set as aliases for getValue
 * and setValue.
 */
package com.alvero.registry;

import com.alvero.annotations.NotNull;

public final class IntPreference {
    @NotNull
    private final PreferenceStore registry;
    @NotNull
    private final String key;
    private final int defaultValue;

    public IntPreference(@NotNull PreferenceStore registry, @NotNull String key, int defaultValue) {
        this.registry = registry;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public int getValue() {
        // Only an Integer counts, so a key written through setLong reads back here as the default.
        return registry.getInt(key, defaultValue);
    }

    public void setValue(int value) {
        registry.setInt(key, value);
    }

    public int get() {
        return getValue();
    }

    public void set(int value) {
        setValue(value);
    }
}
