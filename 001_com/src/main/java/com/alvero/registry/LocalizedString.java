/*
 * Binds one key of a PreferenceStore to a string array with default values; every read and write
 * goes straight to the store, and nothing is cached here.
 */
package com.alvero.registry;

import com.alvero.annotations.NotNull;
import com.alvero.support.ArrayUtil;

import java.util.Collection;

public final class LocalizedString
{
    private final @NotNull PreferenceStore store;
    private final @NotNull String key;
    private final @NotNull String[] defaultValues;

    public LocalizedString(@NotNull PreferenceStore store, @NotNull String key, @NotNull String[] defaultValues)
    {
        this.store = store;
        this.key = key;
        this.defaultValues = defaultValues;
    }

    public LocalizedString(@NotNull PreferenceStore store, @NotNull String key)
    {
        // The default is an empty array.
        this(store, key, ArrayUtil.EMPTY_STRINGS);
    }

    public final @NotNull String getKey()
    {
        return key;
    }

    public @NotNull String[] getValues()
    {
        return store.getStringArray(key, defaultValues);
    }

    public void setValues(@NotNull String[] values)
    {
        store.setStringArray(key, values);
    }

    /**
     * The collection is converted through ArrayUtil.toStringArray and then stored like an array.
     */
    public void setValues(@NotNull Collection<String> values)
    {
        setValues(ArrayUtil.toStringArray(values));
    }
}
