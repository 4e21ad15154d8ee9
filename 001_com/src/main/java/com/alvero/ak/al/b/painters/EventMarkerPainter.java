/*
 * Draws a full-height vertical marker for each row of an event table, coloured by the row's
 * category string. The table and its category column come from an index parsed from the database
 * state on the first paint and kept for later paints. While loading yields null nothing is drawn,
 * and loading is tried again on the next paint.
 */
package com.alvero.ak.al.b.painters;

import com.alvero.ui.allocation.chart.TimelineComponent;
import com.alvero.ak.al.timeline.TimeScale;
import com.alvero.ak.allocation.ExceptionMessageParser;
import com.alvero.graph.Database;
import com.alvero.graph.EventTable;
import com.alvero.graph.RowIterator;
import com.alvero.graph.StringColumn;
import com.alvero.laf.metal.Theme;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventMarkerPainter implements Painter {
	@NotNull
	private final Database source;
	@Nullable
	private ExceptionMessageParser.MessageFields index;

	public EventMarkerPainter(@NotNull Database source) {
		this.source = source;
	}

	public void draw(@NotNull Graphics2D g, @NotNull TimelineComponent<?> component, final int width, final int height) {
		ensureIndexLoaded();
		if (index == null) {
			return;
		}

		Color c0 = g.getColor();
		Rectangle clip = g.getClipBounds();

		final Theme.ThemePalette tp = Theme.current;

		TimeScale timeScale = component.getView().getTimeScale();

		EventTable t =index.descriptor;
		StringColumn cForCat = index.categoryField;

		for (RowIterator i = t.rows(); i.hasNext();) {
			int rec = i.nextRow();
			// The row's raw time is divided by 1,000,000 before the time scale maps it to an x
			// pixel.
			int x = timeScale.timeToX(t.getTime(rec) / 1000000L);

			// Markers outside the clip's horizontal range are skipped; one exactly on either edge
			// is still drawn.
			if (x >= clip.x && x <= clip.x + clip.width) {
				// Only rows whose category is exactly "Trigger" get the trigger colour; any other
				// value, null included, gets the event colour.
				g.setColor("Trigger".equals(cForCat.getString(rec)) ? tp.triggerColor : tp.eventColor);
				g.drawLine(x, clip.y, x, clip.y + clip.height);
			}
		}
		g.setColor(c0);
	}

	private void ensureIndexLoaded() {
		if (this.index == null) {
			this.index = ExceptionMessageParser.load(source.getState());
		}
	}

	@Override
	public void paint(@NotNull Graphics2D g, @NotNull Object component, final int width, final int height) {
		draw(g, (TimelineComponent<?>) component, width, height);
	}
}
