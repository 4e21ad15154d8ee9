package com.alvero.ui.laf.button.palette;

import com.alvero.annotations.NotNull;
import com.alvero.ui.theme.laf.MenuTheme;

import java.awt.Color;

/**
 * The theme's icon and element-view metrics: the menu theme's gaps and background under the names
 * the views read.
 */
public final class IconPalette extends MenuTheme {
    /**
     * Space below the last level of a flame graph.
     */
    public final int spacing = outerGap;

    @NotNull
    public Color getColor() {
        // The menu theme's background colour, under the name the views read.
        return getBackgroundColor();
    }
}
