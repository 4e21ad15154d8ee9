/*
 * Marks the view's highlighted record on every series. A stepped series gets its bar from the
 * previous record to the highlighted one redrawn with a background border; any other series gets a
 * dot ringed in background colour. Nothing is drawn without series or without a highlight whose
 * record index is non-negative.
 */
package com.alvero.ak.al.b.painters;

import com.alvero.ui.allocation.chart.HighlightRange;
import com.alvero.ui.allocation.chart.SeriesDescriptor;
import com.alvero.ui.allocation.chart.TimelineComponent;
import com.alvero.ak.chart.TimelineView;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.MathUtils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class PointMarkerPainter<RecordType> implements Painter {
	public void draw(@NotNull Graphics2D g, @NotNull TimelineComponent<?> component, final int width, final int height) {
		TimelineView view = component.getView();

		final List<SeriesDescriptor> sd = view.getSeries();
		final int ns = sd.size();

		if (ns == 0) {
			return;
		}
		final HighlightRange highlight = view.getHighlight();

		final int rowIndex = highlight != null ? highlight.recordIndex : -1;
		if (rowIndex < 0) {
			return;
		}
		GraphicsContext c = new GraphicsContext(g);

		Object antialias = c.enableAntialiasing();
		
		// getYs fills one y per series, so the array is sized to the series count and index i
		// lines up with sd.get(i).
		int[] yy = new int[ns];
		component.getYs(rowIndex, yy);
		final int x = component.getX(rowIndex);

		final Theme.ThemePalette tp = Theme.current;

		for (int i = 0; i < yy.length; i++) {
			int y = yy[i];

			SeriesDescriptor descr = sd.get(i);
			if (descr.style.isStepped()) {
				// Record 0 has no previous record to start the bar from, so it gets no mark.
				if (rowIndex > 0) {
					int prevX = component.getX(rowIndex - 1);
					c.setColor(tp.getBackground());
					// First fill with minor space for a line 
					c.fillRect(prevX - 1, y - 2, x - prevX + 3, (int) descr.getLineWidth() + 4);
					c.setColor(descr.color);
					// With prevX 10, x 20, y 40 and line width 2, the background covers x 9 to 21
					// and y 38 to 43, and the coloured bar x 10 to 20 and y 39 to 42, leaving a
					// one-pixel border.
					c.fillRect(prevX, y - 1, x - prevX + 1, (int) descr.getLineWidth() + 2);
				}
			} else {
				c.setColor(tp.getBackground());

				int w = 9;

				int sx = MathUtils.round(x - w / 2.0);
				int sy = MathUtils.round(y - w / 2.0);
				// A 9-pixel background disc, then a 7-pixel coloured disc offset by one pixel,
				// leaves a one-pixel ring around the dot.
				c.fillOval(sx, sy, w, w);
				c.setColor(descr.color);
				c.fillOval(sx + 1, sy + 1, w - 2, w - 2);

			}
		}
		c.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
	}

	@Override
	public void paint(@NotNull Graphics2D g, @NotNull Object component, final int width, final int height) {
		draw(g, (TimelineComponent<?>) component, width, height);
	}
}
