/*
 * Typed handle for one long entry in a PreferenceStore, pairing its key with a fallback value.
 */
package com.alvero.registry;

import com.alvero.annotations.NotNull;

public final class LongPreference {
    @NotNull
    private final PreferenceStore registry;
    @NotNull
    private final String key;
    private final int defaultValue;

    public LongPreference(@NotNull PreferenceStore registry, @NotNull String key, int defaultValue) {
        this.registry = registry;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public long getValue() {
        // Only a stored Long is returned; an Integer under the same key yields the default.
        return registry.getLong(key, defaultValue);
    }

    public void setValue(long value) {
        registry.setLong(key, value);
    }
}
