/*
 * Holds two colours and answers each Color query by delegating to one of them, chosen afresh on
 * every call by HiDpi.isEnabled(): bright when it is true, dark otherwise. Because the choice is
 * made per call rather than at construction, one instance kept in a theme table follows later
 * changes of that flag without being replaced. Extending ColorUIResource lets it stand wherever
 * Swing accepts a colour resource.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.laf.HiDpi;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

import javax.swing.plaf.ColorUIResource;

public final class DualColor extends ColorUIResource implements com.alvero.ui.theme.button.color.ThemeColor {

	/**
	 * Both are fixed at construction and may be the same object, as the one-argument constructor
	 * makes them.
	 */
	@NotNull
	public final Color bright;
	@NotNull
	public final Color dark;

	/**
	 * Creates a color that uses the specified {@code color}
	 * regardless of {@link HiDpi#isEnabled()}
	 */
	public DualColor(@NotNull Color color) {
		this(color, color);
	}

	/**
	 * Creates a color that uses {@code bright} while {@link HiDpi#isEnabled()} holds
	 * and {@code dark} otherwise
	 */
	public DualColor(@NotNull Color bright, @NotNull Color dark) {
		// super(0) stores black in the inherited fields, but the accessors overridden below read
		// bright or dark, so that stored value is not what they return.
		super(0);
		this.bright = bright;
		this.dark = dark;
	}

	/**
	 * Passes this instance, whereas toPair passes the two colours separately.
	 */
	@NotNull
	public SwitchColor toSwitchColor() {
		return new SwitchColor(this);
	}

	/**
	 * The variant that the current appearance shows.
	 */
	@Override
	@NotNull
	public Color getColor() {
		// Example: with isEnabled() true, new DualColor(white, black).getColor() returns white;
		// once the flag is false the same call returns black.
		return HiDpi.isEnabled() ? bright : dark;
	}

	/** getColor under the name ThemeColors readers use. */
	@NotNull
	public Color get() {
		return getColor();
	}

	@Override
	public int getRed() {
		return HiDpi.isEnabled() ? bright.getRed() : dark.getRed();
	}

	@Override
	public int getGreen() {
		return HiDpi.isEnabled() ? bright.getGreen() : dark.getGreen();
	}

	@Override
	public int getBlue() {
		return HiDpi.isEnabled() ? bright.getBlue() : dark.getBlue();
	}

	@Override
	public int getAlpha() {
		return HiDpi.isEnabled() ? bright.getAlpha() : dark.getAlpha();
	}

	@Override
	public int getRGB() {
		return HiDpi.isEnabled() ? bright.getRGB() : dark.getRGB();
	}

	@Override
	public Color brighter() {
		return HiDpi.isEnabled() ? bright.brighter() : dark.brighter();
	}

	@Override
	public Color darker() {
		return HiDpi.isEnabled() ? bright.darker() : dark.darker();
	}

	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
	@Override
	public int hashCode() {
		// Hash and equality are those of the variant chosen at call time, so a DualColor equals a
		// plain Color whose RGB matches that variant, and the results can differ before and after
		// the flag changes.
		return HiDpi.isEnabled() ? bright.hashCode() : dark.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return HiDpi.isEnabled() ? bright.equals(obj) : dark.equals(obj);
	}

	@Override
	public String toString() {
		// Prints both variants, with the hash of whichever one is current.
		return "Color2@" + Integer.toHexString(hashCode()) + "{" + "bright=" + bright + " dark=" + dark + "}";
	}

	@Override
	public float[] getRGBComponents(float[] compArray) {
		// These array forms fill and return compArray when one is given, exactly as the chosen
		// variant's own method does.
		return HiDpi.isEnabled() ? bright.getRGBComponents(compArray) : dark.getRGBComponents(compArray);
	}

	@Override
	public float[] getRGBColorComponents(float[] compArray) {
		return HiDpi.isEnabled() ? bright.getRGBColorComponents(compArray) : dark.getRGBColorComponents(compArray);
	}

	@Override
	public float[] getComponents(float[] compArray) {
		return HiDpi.isEnabled() ? bright.getComponents(compArray) : dark.getComponents(compArray);
	}

	@Override
	public float[] getColorComponents(float[] compArray) {
		return HiDpi.isEnabled() ? bright.getColorComponents(compArray) : dark.getColorComponents(compArray);
	}

	@Override
	public float[] getComponents(ColorSpace cspace, float[] compArray) {
		return HiDpi.isEnabled() ? bright.getComponents(cspace, compArray) : dark.getComponents(cspace, compArray);
	}

	@Override
	public float[] getColorComponents(ColorSpace cspace, float[] compArray) {
		return HiDpi.isEnabled()
				? bright.getColorComponents(cspace, compArray)
				: dark.getColorComponents(cspace, compArray);
	}

	@Override
	public ColorSpace getColorSpace() {
		return HiDpi.isEnabled() ? bright.getColorSpace() : dark.getColorSpace();
	}

	@Override
	public synchronized PaintContext createContext(
			ColorModel cm,
			Rectangle r,
			Rectangle2D r2d,
			AffineTransform xform,
			RenderingHints hints
	) {
		return HiDpi.isEnabled()
				? bright.createContext(cm, r, r2d, xform, hints)
				: dark.createContext(cm, r, r2d, xform, hints);
	}

	@Override
	public int getTransparency() {
		return HiDpi.isEnabled() ? bright.getTransparency() : dark.getTransparency();
	}

	@NotNull
	public SwitchColor toPair() {
		return new SwitchColor(bright, dark);
	}
}
