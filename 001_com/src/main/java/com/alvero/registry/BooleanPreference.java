/*
 * Binds one key and its default to a PreferenceStore so callers read and write a single boolean
 * without repeating either; get and set are aliases of getValue and setValue.
 */
package com.alvero.registry;

import com.alvero.annotations.NotNull;

public final class BooleanPreference {
    @NotNull
    private final PreferenceStore registry;
    @NotNull
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(@NotNull PreferenceStore registry, @NotNull String key, boolean defaultValue) {
        this.registry = registry;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        // Returns the default when the key holds no Boolean, also when it holds a value of another
        // type.
        return registry.getBoolean(key, defaultValue);
    }

    public void setValue(boolean value) {
        registry.setBoolean(key, value);
    }

    public boolean get() {
        return getValue();
    }

    public void set(boolean value) {
        setValue(value);
    }

    /** getValue under the name of the find-strings action, which reads its options as check boxes. */
    public boolean isSelected() {
        return getValue();
    }
}
