/*
 * Swing border that paints each side with a nonzero inset as a solid strip of one color, drawing
 * through a GraphicsContext so the caller's color and paint are put back after painting.
 */
package com.alvero.laf.metal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A simple border with a single color. */
public class ColoredBorder implements Border {

	@NotNull
	private final Color color;
	@NotNull
	private final Insets insets;

	public ColoredBorder(@NotNull final Color color) {
		this(color, 1, 1, 1, 1);
	}

	/**
	 * Insets are fixed at construction, and a side given 0 gets no strip, so ColoredBorder(c, 0,
	 * 0, 2, 0) paints only a 2-pixel line along the bottom.
	 */
	public ColoredBorder(@NotNull final Color color, final int top, final int left, final int bottom, final int right) {
		this.color = color;
		this.insets = new Insets(top, left, bottom, right);
	}

	@Override
	public void paintBorder(@NotNull final Component c, @NotNull final Graphics g, final int x, final int y, final int rightX, final int bottomY) {
		final GraphicsContext g2d = new GraphicsContext(g);
		try {
			g2d.setColor(this.color);
			if (insets.top > 0) {
				g2d.fillRect(x, y, rightX, insets.top);
			}
			if (insets.left > 0) {
				g2d.fillRect(x, y, insets.left, bottomY);
			}
			if (insets.bottom > 0) {
				// rightX and bottomY act as width and height here: with y 0, bottomY 20 and a
				// bottom inset of 1, the strip starts at row 19.
				g2d.fillRect(x, y + bottomY - insets.bottom, rightX, insets.bottom);
			}
			if (insets.right > 0) {
				g2d.fillRect(x + rightX - insets.right, y, insets.right, bottomY);
			}
		} finally {
			g2d.restore();
		}
	}

	@Override
	public Insets getBorderInsets(@Nullable final Component c) {
		return insets;
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

}
