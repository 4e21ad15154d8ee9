/*
 * Typed handle for one double entry in a PreferenceStore, pairing its key with a fallback value.
 */
package com.alvero.registry;

import com.alvero.annotations.NotNull;

public final class DoublePreference {
    @NotNull
    private final PreferenceStore registry;
    @NotNull
    private final String key;
    private final double defaultValue;

    public DoublePreference(@NotNull PreferenceStore registry, @NotNull String key, double defaultValue) {
        this.registry = registry;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public double getValue() {
        // An Integer or Long stored under this key is not converted; the default is returned
        // instead.
        return registry.getDouble(key, defaultValue);
    }

    public void setValue(double value) {
        registry.setDouble(key, value);
    }
}
