/*
 * Singleton holding the two theme-dependent colors the pulse indicator paints with: the background
 * while running and the moving strip.
 */
package com.alvero.ak.ag.indicator;

import com.alvero.ui.ThemeAwareColor;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public final class Palette {
    public static final @NotNull Palette INSTANCE = new Palette();

    private Palette() {}

    public final @NotNull ThemeAwareColor bgGradient = new ThemeAwareColor(
            new Color(203, 207, 232),
            new Color( 35,  50,  75)
    );

    /**
     * Declared as plain Color, so Graphics.setColor takes it directly.
     */
    public final @NotNull Color stripColor = new ThemeAwareColor(
            new Color( 63,  81, 181), // Indigo 500
            new Color( 56, 128, 255)
    );
}
