/*
 * A Color that holds a bright and a dark variant and answers each overridden query from one of
 * them, chosen by HiDpi.isBrightTheme at the moment of the call. Nothing is cached, so one
 * instance handed to Swing keeps following the theme. Its RGB values, components, hash code and
 * paint contexts all change after a theme switch. Construction only validates and stores the pair.
 */
package com.alvero.ui;

import com.alvero.ui.laf.HiDpi;
import com.alvero.annotations.NotNull;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A color that delegates to one of two colors depending on whether the bright theme is active.
 */
public class SwitchColor extends Color {
    @NotNull
    public final Color bright;
    @NotNull
    public final Color dark;

    public SwitchColor(@NotNull DualColor dualColor) {
        // checkDualColor runs inside the this(...) call, where no statement may precede it. It
        // throws before dualColor.dark is read, so a null argument gives the argument error
        // instead of a NullPointerException.
        this(checkDualColor(dualColor).bright, dualColor.dark);
    }

    private static DualColor checkDualColor(DualColor dualColor) {
        if (dualColor == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return dualColor;
    }

    public SwitchColor(@NotNull Color bright, @NotNull Color dark) {
        // The null checks must likewise run within the super call. The 0 they return becomes the
        // base Color value, which the overrides below bypass by forwarding to bright or dark.
        super(checkColors(bright, dark));
        this.bright = bright;
        this.dark = dark;
    }

    private static int checkColors(Color bright, Color dark) {
        if (bright == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (dark == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return 0;
    }

    @Override
    public int getRed() {
        return HiDpi.isBrightTheme() ? bright.getRed() : dark.getRed();
    }

    @Override
    public int getGreen() {
        return HiDpi.isBrightTheme() ? bright.getGreen() : dark.getGreen();
    }

    @Override
    public int getBlue() {
        return HiDpi.isBrightTheme() ? bright.getBlue() : dark.getBlue();
    }

    @Override
    public int getAlpha() {
        return HiDpi.isBrightTheme() ? bright.getAlpha() : dark.getAlpha();
    }

    @Override
    public int getRGB() {
        return HiDpi.isBrightTheme() ? bright.getRGB() : dark.getRGB();
    }

    @Override
    public Color brighter() {
        // brighter and darker return a plain Color derived from the current variant, and that
        // result no longer follows the theme.
        return HiDpi.isBrightTheme() ? bright.brighter() : dark.brighter();
    }

    @Override
    public Color darker() {
        return HiDpi.isBrightTheme() ? bright.darker() : dark.darker();
    }

    @Override
    public int hashCode() {
        // Equality and hashing forward too. While the bright theme is active, this color equals
        // whatever its bright variant equals and shares its hash code.
        return HiDpi.isBrightTheme() ? bright.hashCode() : dark.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return HiDpi.isBrightTheme() ? bright.equals(obj) : dark.equals(obj);
    }

    @Override
    public String toString() {
        // The hex part comes from the theme-dependent hashCode, so the same instance prints
        // differently per theme; both variants are always listed.
        return "Color2@" + Integer.toHexString(this.hashCode()) + "{bright=" + bright + " dark=" + dark.toString() + "}";
    }

    @Override
    public float[] getRGBComponents(float[] compArray) {
        return HiDpi.isBrightTheme() ? bright.getRGBComponents(compArray) : dark.getRGBComponents(compArray);
    }

    @Override
    public float[] getRGBColorComponents(float[] compArray) {
        return HiDpi.isBrightTheme() ? bright.getRGBColorComponents(compArray) : dark.getRGBColorComponents(compArray);
    }

    @Override
    public float[] getComponents(float[] compArray) {
        return HiDpi.isBrightTheme() ? bright.getComponents(compArray) : dark.getComponents(compArray);
    }

    @Override
    public float[] getColorComponents(float[] compArray) {
        return HiDpi.isBrightTheme() ? bright.getColorComponents(compArray) : dark.getColorComponents(compArray);
    }

    @Override
    public float[] getComponents(ColorSpace cspace, float[] compArray) {
        return HiDpi.isBrightTheme() ? bright.getComponents(cspace, compArray) : dark.getComponents(cspace, compArray);
    }

    @Override
    public float[] getColorComponents(ColorSpace cspace, float[] compArray) {
        return HiDpi.isBrightTheme() ? bright.getColorComponents(cspace, compArray) : dark.getColorComponents(cspace, compArray);
    }

    @Override
    public ColorSpace getColorSpace() {
        return HiDpi.isBrightTheme() ? bright.getColorSpace() : dark.getColorSpace();
    }

    @Override
    public synchronized PaintContext createContext(ColorModel cm,
                                                   Rectangle r, Rectangle2D r2d, AffineTransform xform,
                                                   RenderingHints hints) {
        // The returned context paints the variant chosen now, so a later theme switch takes effect
        // only through a new context.
        return HiDpi.isBrightTheme() ?
                bright.createContext(cm, r, r2d, xform, hints) :
                dark.createContext(cm, r, r2d, xform, hints);
    }

    @Override
    public int getTransparency() {
        return HiDpi.isBrightTheme() ? bright.getTransparency() : dark.getTransparency();
    }
}
