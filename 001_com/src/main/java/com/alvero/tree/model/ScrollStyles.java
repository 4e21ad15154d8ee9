/*
 * Holds fixed sizes and per-theme color pairs for a thin scrollbar, reached through the shared
 * DEFAULT instance because the constructor is private. Insets, gaps and thumb width go through
 * Dimens.scaled; minThumbSize and hoverWidth are raw numbers.
 */
package com.alvero.tree.model;

import com.alvero.laf.metal.Theme;
import com.alvero.ui.Dimens;
import com.alvero.ui.ThemeAwareColor;

import org.jetbrains.annotations.NotNull;

public final class ScrollStyles {
    public static @NotNull ScrollStyles DEFAULT = new ScrollStyles();
    public final int trackInset = Dimens.scaled(0.25);
    public final int thumbInset = Dimens.scaled(0.25);
    public final int borderInset = Dimens.scaled(0.25);
    public final @NotNull ThemeAwareColor thumbFill = new ThemeAwareColor(Theme.gray210, Theme.gray92Pair);
    public final int thumbWidth = Dimens.scaled(1.25);
    public final @NotNull ThemeAwareColor trackFill = new ThemeAwareColor(Theme.gray72, Theme.gray180);
    /**
     * Hover and pressed fills are the same object as trackFill, so the track looks the same in
     * every state.
     */
    public final @NotNull ThemeAwareColor hoverTrackFill = trackFill;
    public final @NotNull ThemeAwareColor pressedTrackFill = trackFill;
    public final int halfGap = Dimens.scaled(0.5);
    public final int fullGap = Dimens.scaled(1.0);
    public final int minThumbSize = 5;
    public final int hoverWidth = 7;
    public @NotNull ThemeAwareColor thumbHoverFill = new ThemeAwareColor(Theme.gray210, Theme.gray128Pair);

    private ScrollStyles() {
    }
}
