package com.alvero.ak.al.b.painters;

import com.alvero.ui.allocation.chart.GridLines;
import com.alvero.ui.allocation.chart.TimelineComponent;
import com.alvero.ak.chart.TimelineView;
import com.alvero.ak.allocation.TimelineDrawing;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.Painting;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class GridLinePainter<RecordType> implements Painter {
	private boolean showMinorLines = false;

	public boolean getShowMinorLines() {
		return showMinorLines;
	}

	public void setShowMinorLines(final boolean showMinorLines) {
		this.showMinorLines = showMinorLines;
	}

	public void draw(@NotNull Graphics2D g, @NotNull TimelineComponent<RecordType> component, final int width, final int height) {
		final Rectangle clip = g.getClipBounds();

		// The bottom and right limits are the clip's far edges clamped to the component size, so a
		// clip larger than the component can't push lines past it.
		final int cb = Math.min(clip.y + clip.height, height);
		final int cr = Math.min(clip.x + clip.width, width);
		
		g.setColor(Theme.current.gridLineColor);

		TimelineView view = component.getView();

		GridLines gridLines = view.getGridLines();

		boolean skipHighlightRow = view.getHighlightRow() != null;

		boolean skipMinorLines = !showMinorLines;

		for (int i = 0, len = gridLines.getLineCount(); i < len; i++) {
			if (i == 0 && skipHighlightRow) {
				continue;
			}

			if (skipMinorLines && gridLines.isMinor(i)) {
				continue;
			}

			int current = gridLines.getY(i);
			// A line lying exactly on the clip's top or on the clamped bottom is still drawn.
			if (current < clip.y || current > cb) {
				continue;
			}

			Painting.drawHorizontalLine(g, clip.x, current, cr);
		}
		TimelineDrawing.drawGrid(g, component);
	}

	@Override
	public void paint(@NotNull Graphics2D g, @NotNull Object component, final int width, final int height) {
		draw(g, (TimelineComponent<RecordType>) component, width, height);
	}
}
