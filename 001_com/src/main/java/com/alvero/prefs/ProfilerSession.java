/*
 * Binds one string-array preference key and its default array to a PreferenceStore. Reads go
 * through getValues, which hands the defaults to the store each time and rejects a null result.
 * Writes go through setValues, which setValueCollection reaches after turning its collection into
 * an array. toLocalizedString builds a new LocalizedString over the same store, key and defaults,
 * so both objects address the same stored array.
 */
package com.alvero.prefs;

import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.util2.ArrayUtils;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class ProfilerSession {
    @NotNull
    private final PreferenceStore store;
    @NotNull
    private final String           key;
    /**
     * Holds the caller's array reference, not a copy. Later changes to that array change the
     * defaults seen by getValues and toLocalizedString.
     */
    @NotNull
    private final String[]         defaults;

    
    public ProfilerSession(@NotNull PreferenceStore store, @NotNull String key, @NotNull String[] defaults) {
        if(store == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(key == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if(defaults == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        this.store = store;
        this.key = key;
        this.defaults = defaults;
    }

    
    public ProfilerSession(@NotNull PreferenceStore store, @NotNull String key) {
        // Defaults to ArrayUtils.EMPTY_STRINGS rather than null, which the three-argument
        // constructor would reject.
        this(store, key, ArrayUtils.EMPTY_STRINGS);
    }

    
    @NotNull
    public final String getKey() {
        String tmp = this.key;
        if(tmp == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return tmp;
    }

    
    @NotNull
    public String[] getValues() {
        String[] tmp = store.getStringArray(key, defaults);
        if(tmp == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return tmp;
    }

    
    public void setValues(@NotNull String[] arr) {
        if(arr == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        store.setStringArray(key, arr);
    }

    
    public void setValueCollection(@NotNull Collection<String> collection) {
        if(collection == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        setValues(ArrayUtils.toStringArray(collection));
    }

    /** The same key and defaults as a registry.LocalizedString, the type the history combo boxes take. */
    @NotNull
    public LocalizedString toLocalizedString() {
        return new LocalizedString(store, key, defaults);
    }
}
