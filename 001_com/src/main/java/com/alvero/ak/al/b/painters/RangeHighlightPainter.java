/*
 * Fills the view's highlight bounds with the theme highlight colour, limited to the current clip.
 * Nothing is drawn when there is no highlight or it has no bounds.
 */
package com.alvero.ak.al.b.painters;

import com.alvero.ui.allocation.chart.HighlightRange;
import com.alvero.ui.allocation.chart.TimelineComponent;
import com.alvero.laf.metal.Theme;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class RangeHighlightPainter<RecordType> implements Painter {
	public void draw(@NotNull Graphics2D g, @NotNull TimelineComponent<?> component, final int width, final int height) {
		HighlightRange range = component.getView().getHighlight();
		if (range == null) {
			return;
		}
		Rectangle rect = range.bounds;
		if (rect == null) {
			return;
		}

		Rectangle clip = rect.intersection(g.getClipBounds());

		// When the bounds and the clip don't overlap, the intersection has zero or negative width
		// or height, so this test skips the fill.
		if (clip.width > 0 && clip.height > 0) {
			g.setColor(Theme.current.highlightColor);
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
	}

	@Override
	public void paint(@NotNull Graphics2D g, @NotNull Object component, final int width, final int height) {
		draw(g, (TimelineComponent<?>) component, width, height);
	}
}
