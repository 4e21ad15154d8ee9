/*
 * Style pairs a color with a bitmask of text attributes (bold, italic, underline, strike).
 * ToggledStyle adds a second style that forSelected(true) returns, and an optional override color
 * that getColor reports in place of the base color. getStyle hands out shared plain instances from
 * a per-color cache with one slot for each bit combination. The predefined constants read their
 * colors from Theme when the class loads.
 */
package com.alvero.ui;

import com.alvero.laf.metal.Theme;

import java.awt.Color;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Style
{
    public static final int STYLE_PLAIN     = 0;
    /**
     * Flags combine with |, e.g. STYLE_BOLD | STYLE_UNDERLINE gives 0x05.
     */
    public static final int STYLE_BOLD      = 0x01;
    public static final int STYLE_ITALIC    = 0x02;
    public static final int STYLE_UNDERLINE = 0x04;
    public static final int STYLE_STRIKE    = 0x08;
    public static final int STYLE_COUNT = 11;

    /**
     * Unselected it draws with the plain color for false; forSelected(true) switches to the one
     * for true.
     */
    public static final Style PLAIN_TEXT = new ToggledStyle(Theme.textColors.plain(false), Theme.textColors.plain(true), null, STYLE_PLAIN);

    public static final Style PLAIN_TEXT_STRIKE = new ToggledStyle(Theme.textColors.plain(false), Theme.textColors.plain(true), null, STYLE_STRIKE);

    public static final Style BOLD_TEXT = new ToggledStyle(Theme.textColors.bold(false), Theme.textColors.bold(true), null, STYLE_BOLD);

    public static final Style NO_TEXT = new Style(Theme.noTextColor, STYLE_PLAIN);

    public static final Style NO_TEXT_BOLD = new Style(Theme.noTextColor, STYLE_BOLD);

    public static final Style MUTED_TEXT =
            new ToggledStyle(Theme.textColors.muted(false), Theme.textColors.muted(true), null, STYLE_PLAIN);

    public static final Style MUTED_TEXT_ITALIC =
            new ToggledStyle(Theme.textColors.muted(false), Theme.textColors.muted(true), null, STYLE_ITALIC);

    public static final Style MUTED_TEXT_BOLD =
            new ToggledStyle(Theme.textColors.muted(false), Theme.textColors.muted(true), null, STYLE_BOLD);

    /**
     * When Theme.accentColors.override() is non-null, getColor reports that color instead of the
     * unselected foreground.
     */
    public static final Style ACCENT_TEXT =
            new ToggledStyle(Theme.accentColors.foreground(false), Theme.accentColors.foreground(true), Theme.accentColors.override(), STYLE_UNDERLINE);

    public static final Style ACCENT_TEXT_BOLD =
            new ToggledStyle(Theme.accentColors.foreground(false), Theme.accentColors.foreground(true), Theme.accentColors.override(), (STYLE_BOLD | STYLE_UNDERLINE));

    public static final Style ACCENT_TEXT_ALT =
            new ToggledStyle(Theme.accentColors.foreground(false), Theme.accentColors.foreground(true), Theme.accentColors.override(),  (STYLE_STRIKE | STYLE_UNDERLINE));

    @NotNull
    private static final HashMap<Color, Style[]> styleCache = new HashMap<>();

    @NotNull
    private final Color baseColor;

    public final int style;

    private static final class ToggledStyle extends Style
    {
        @NotNull
        private final Style selectedStyle;

        @Nullable
        private final Style overrideStyle;

        ToggledStyle(@NotNull Color baseColor, @NotNull Color selectedColor,
                     @Nullable Color overrideColor, int style)
        {
            super(baseColor, style);
            selectedStyle = new Style(selectedColor, style);
            // The override color is wrapped in a Style only so getColor can read it back through
            // getBaseColor.
            overrideStyle = overrideColor != null ? new Style(overrideColor, style) : null;
        }

        @NotNull
        @Override
        public final Color getColor()
        {
            // getBaseColor is final and still returns the base color, so it stays available when
            // an override is set.
            return overrideStyle != null ? overrideStyle.getBaseColor() : super.getColor();
        }

        @Override
        @NotNull
        public Style forSelected(boolean selected)
        {
            // Unselected returns this, so the override still applies through getColor.
            if (selected) {
                return selectedStyle;
            }
            //noinspection ReturnOfThis
            return this;
        }
    }

    public Style(@NotNull Color baseColor, int style)
    {
        this.baseColor = baseColor;
        this.style = style;
    }

    @NotNull
    public final Color getBaseColor()
    {
        return baseColor;
    }

    @NotNull
    public Color getColor()
    {
        return baseColor;
    }

    public final boolean isUnderlined()
    {
        // E.g. a mask of 0x0C (strike and underline) gives true.
        return (style & STYLE_UNDERLINE) != 0;
    }

    @NotNull
    public Style forSelected(boolean selected)
    {
        //noinspection ReturnOfThis
        return this;
    }

    @NotNull
    public static Style getStyle(@NotNull Color color, int style)
    {
        // only the four low style bits are allowed
        if ((style & ~0xf) != 0) {
            throw new IllegalArgumentException("wrong style: " + style);
        }

        // Repeated calls with an equal color and the same mask return the identical instance, e.g.
        // getStyle(c, 3) twice.
        Style[] styles = styleCache.computeIfAbsent(color, k -> new Style[16]);
        if (styles[style] == null) {
            styles[style] = new Style(color, style);
        }
        return styles[style];
    }
}
