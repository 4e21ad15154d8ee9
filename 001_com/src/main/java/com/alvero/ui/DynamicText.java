/*
 * Pairs a keyed text lookup in a HeapMemory source with a fixed fallback string used when the
 * lookup yields nothing.
 */
package com.alvero.ui;

import com.alvero.appcontext.HeapMemory;
import com.alvero.annotations.NotNull;

/**
 * @noinspection WeakerAccess
 */
public final class DynamicText {
    @NotNull private final String fallbackText;
    @NotNull private final HeapMemory source;
    private final int key;

    public DynamicText(@NotNull String fallbackText, @NotNull HeapMemory source, int key) {
        this.fallbackText = fallbackText;
        this.source = source;
        this.key = key;
    }

    @NotNull
    public String getFallbackText() {
        return fallbackText;
    }

    @NotNull
    public String resolveText(int fallbackResId) {
        // A null lookup falls back to fallbackText, so the result is never null.
        String resolvedText = source.getString(key, 0L, fallbackResId, true);
        return (resolvedText != null)
            ? resolvedText
            : fallbackText;
    }
}
