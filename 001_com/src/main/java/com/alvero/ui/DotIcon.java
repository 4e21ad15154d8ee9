/*
 * Paints a filled circle in one fixed colour, as a square of the given pixel size, through a
 * graphics wrapper that is restored afterwards.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ae.ai.button.RestoringGraphics2D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import static com.alvero.annotations.Preconditions2.requireNonNegative;

public class DotIcon implements Icon {

	private final Color color;
	private final int size;

	/**
	 * Creates a round dot icon with 9x9 px size.
	 */
	public DotIcon(@NotNull Color color) {
		this(color, 9);
	}

	/**
	 * Creates a round dot icon.
	 */
	public DotIcon(@NotNull Color color, int size) {
		this.color = color;
		// Zero passes the requireNonNegative check and gives an icon that takes no space and
		// paints nothing.
		this.size = requireNonNegative(size);
	}

	/**
	 * Read on every paint, so a subclass can override it to vary the colour.
	 */
	@NotNull
	protected Color getColor() {
		return color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final RestoringGraphics2D context = new RestoringGraphics2D(g);
		try {
			context.enableAntialiasing();
			context.setColor(getColor());
			context.fillOval(x, y, getIconWidth(), getIconHeight());
		} finally {
			// Kept in finally so the wrapper is restored even when a draw call throws.
			context.restoreState();
		}
	}

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public int getIconHeight() {
		return size;
	}
}
