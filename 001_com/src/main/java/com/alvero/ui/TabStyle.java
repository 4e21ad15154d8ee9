/*
 * Pairs a colour with integer style flags for drawing tab text. getStyle caches one instance per
 * colour and flag value, in a static map from colour to a 16-slot array indexed by the flags, so
 * repeated requests return the same object. PairedTabStyle adds a hover variant, returned by
 * forState, and an optional accent colour, returned by getActiveColor; a plain TabStyle returns
 * itself and its own colour. The predefined styles are built from Theme colours when the class
 * loads.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.laf.theme.Theme;

import java.awt.Color;
import java.util.HashMap;

public class TabStyle {
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINED = 4;
    public static final int STYLE_FLAG_EIGHT = 8;
    public static final int STYLE_MASK = 11;
    @NotNull
    private static final HashMap<Color, TabStyle[]> stylesByColor = new HashMap<>();

    @NotNull
    private final Color color;
    public final int styleFlags;
    @NotNull
    public static final TabStyle DEFAULT_STYLE = new PairedTabStyle(Theme.text.regular(false), Theme.text.regular(true), null, STYLE_PLAIN);
    @NotNull
    public static final TabStyle DEFAULT_STYLE_ALT = new PairedTabStyle(Theme.text.regular(false), Theme.text.regular(true), null, 8);
    @NotNull
    public static final TabStyle BOLD_STYLE = new PairedTabStyle(Theme.text.strong(false), Theme.text.strong(true), null, STYLE_BOLD);
    @NotNull
    public static final TabStyle PLAIN_STYLE = new TabStyle(Theme.mutedText, STYLE_PLAIN);
    @NotNull
    public static final TabStyle ITALIC_STYLE = new TabStyle(Theme.mutedText, STYLE_BOLD);
    @NotNull
    public static final TabStyle HOVER_STYLE = new PairedTabStyle(Theme.text.secondary(false), Theme.text.secondary(true), null, STYLE_PLAIN);
    @NotNull
    public static final TabStyle SELECTED_STYLE = new PairedTabStyle(Theme.text.secondary(false), Theme.text.secondary(true), null, STYLE_ITALIC);
    @NotNull
    public static final TabStyle FOCUSED_STYLE = new PairedTabStyle(Theme.text.secondary(false), Theme.text.secondary(true), null, STYLE_BOLD);
    @NotNull
    public static final TabStyle TAB_STYLE_DARK = new PairedTabStyle(Theme.link.color(false), Theme.link.color(true), Theme.link.accentColor(), 4);
    @NotNull
    public static final TabStyle TAB_STYLE_LIGHT = new PairedTabStyle(Theme.link.color(false), Theme.link.color(true), Theme.link.accentColor(), 5);
    @NotNull
    public static final TabStyle TAB_STYLE_ACCENT = new PairedTabStyle(Theme.link.color(false), Theme.link.color(true), Theme.link.accentColor(), 12);


    public TabStyle(@NotNull Color color, int styleFlags) {
        this.color = color;
        this.styleFlags = styleFlags;
    }

    @NotNull
    public final Color getColor() {
        return color;
    }

    @NotNull
    public Color getActiveColor() {
        return color;
    }

    /**
     * True when the bit of value 4 is set in styleFlags, as in flags 4, 5 or 12.
     */
    public final boolean isStrikeThrough() {
        return (styleFlags & 4) != 0;
    }

    /**
     * A plain style ignores hover and returns itself; PairedTabStyle overrides this.
     */
    @NotNull
    public TabStyle forState(boolean hovered) {
        return this;
    }

    /**
     * Flags outside 0..15 are rejected, so 16 throws IllegalArgumentException. The first request
     * for a colour and flag value creates and stores the style; later requests, such as a second
     * getStyle(c, 1), return that same instance.
     */
    @NotNull
    public static TabStyle getStyle(@NotNull Color color, int styleFlags) {
        TabStyle resultObject;
        TabStyle[] colorCache;
        int expectedLength = 16;
        if (((~0xf) & styleFlags) != 0) {
            throw new IllegalArgumentException("wrong style: " + styleFlags);
        }

        if ((colorCache = stylesByColor.computeIfAbsent(color, c -> new TabStyle[expectedLength])) == null || (resultObject = colorCache[styleFlags]) == null) {
            resultObject = new TabStyle(color, styleFlags);
            colorCache[styleFlags] = resultObject;
        }

        return resultObject;
    }

    /**
     * The hover and accent sub-styles share the base style's flags and differ only in colour.
     */
    private static final class PairedTabStyle extends TabStyle {
        @NotNull private final TabStyle hoverStyle;
        @Nullable private final TabStyle accentStyle;

        PairedTabStyle(@NotNull Color regularColor, @NotNull Color hoverColor, @Nullable Color accentColor, int styleFlags) {
            super(regularColor, styleFlags);
            hoverStyle = new TabStyle(hoverColor, styleFlags);
            accentStyle = accentColor != null ? new TabStyle(accentColor, styleFlags) : null;
        }

        @Override
        @NotNull
        public Color getActiveColor() {
            // The accent colour takes priority; without one the regular colour is returned.
            return accentStyle != null ? accentStyle.color : super.getActiveColor();
        }

        @Override
        @NotNull
        public TabStyle forState(boolean hovered) {
            return hovered ? hoverStyle : this;
        }
    }
}
