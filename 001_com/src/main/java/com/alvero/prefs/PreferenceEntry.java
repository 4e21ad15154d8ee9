/*
 * Binds one string preference key and its fallback value to a PreferenceStore, so callers can read
 * and write that single setting without repeating the key. getValue passes the fallback to the
 * store on each read and rejects a null result. setValue forwards any value, null included,
 * straight to the store.
 */
package com.alvero.prefs;

import com.alvero.registry.PreferenceStore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PreferenceEntry {
    @NotNull
    private final PreferenceStore store;
    @NotNull
    private final String           key;
    @NotNull
    private final String           defaultValue;

    
    public PreferenceEntry(@NotNull PreferenceStore store, @NotNull String key, @NotNull String defVal) {
        if(store == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(key == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if(defVal == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        this.store = store;
        this.key = key;
        this.defaultValue = defVal;
    }

    
    /**
     * Uses the empty string as the fallback, so getValue yields "" wherever the store returns the
     * default.
     */
    public PreferenceEntry(@NotNull PreferenceStore store, @NotNull String key) {
        this(store, key, "");
    }

    
    @NotNull
    public String getValue() {
        String tmpVal = store.getString(key, defaultValue);

        if(tmpVal == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return tmpVal;
    }

    public void setValue(@Nullable String value) {
        store.setString(key, value);
    }

}
