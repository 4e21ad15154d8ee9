/*
 * Binds one key of a PreferenceStore to a single string with a default; each getValue and setValue
 * call goes straight to the store, and nothing is cached here.
 */
package com.alvero.registry;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public final class StringSetting
{
    private final @NotNull PreferenceStore store;
    private final @NotNull String key;
    private final @NotNull String defaultValue;

    public StringSetting(@NotNull PreferenceStore store, @NotNull String key, @NotNull String defaultValue)
    {
        this.store = store;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public StringSetting(@NotNull PreferenceStore store, @NotNull String key)
    {
        // The default is the empty string.
        this(store, key, "");
    }

    public @NotNull String getValue()
    {
        return store.getString(key, defaultValue);
    }

    /**
     * The value, null included, is handed to the store unchanged.
     */
    public void setValue(@Nullable2 String value)
    {
        store.setString(key, value);
    }
}
