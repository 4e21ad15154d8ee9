/*
 * Fills the current clip rectangle with the theme background colour, but only when the component
 * reports itself opaque. For a non-opaque component nothing is drawn, so painters that run after
 * it draw straight over the existing pixels.
 */
package com.alvero.ak.al.b.painters;

import com.alvero.ui.allocation.chart.TimelineComponent;
import com.alvero.laf.metal.Theme;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class OpaqueBackgroundPainter<RecordType> implements Painter {
	public void draw(@NotNull Graphics2D g, @NotNull TimelineComponent<?> component, final int width, final int height) {
		if (!component.isOpaque()) {
			return;
		}

		final Rectangle clip = g.getClipBounds();
		g.setColor(Theme.current.getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
	}

	@Override
	public void paint(@NotNull Graphics2D g, @NotNull Object component, final int width, final int height) {
		draw(g, (TimelineComponent<?>) component, width, height);
	}
}
