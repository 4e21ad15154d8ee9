/*
 * Holds two non-null colors as an immutable pair with public final fields. It defines no equality,
 * hashing or string form of its own.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import java.awt.Color;

@SuppressWarnings("ClassWithoutToString")
public final class ColorPair {
    @NotNull
    public final Color first;
    @NotNull
    public final Color second;

    public ColorPair(@NotNull Color first, @NotNull Color second) {
        this.first = first;
        this.second = second;
    }
}
