/*
 * Draws the timeline cursor as one vertical line over the full component height, at the x the
 * view's time scale gives for the cursor span's start time. Nothing is drawn while the selection
 * has no cursor; colour and stroke come from the current theme.
 */
package com.alvero.ak.al.b.painters;

import com.alvero.ak.al.timeline.TimeScale;
import com.alvero.ak.al.timeline.TimeSpan;
import com.alvero.ui.allocation.chart.TimelineComponent;
import com.alvero.ak.chart.TimelineView;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;

import java.awt.Graphics2D;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class CursorLinePainter<RecordType> implements Painter {

	public void draw(@NotNull Graphics2D g, @NotNull TimelineComponent<?> component, final int width, final int height) {
		TimelineView view = component.getView();
		final TimeSpan state = view.getSelection().getCursor();
		if (state == null) {
			return;
		}

		GraphicsContext c = new GraphicsContext(g);
		try {
			c.setColor(Theme.current.cursorColor);
			c.setStroke(Theme.current.cursorStroke);
			final TimeScale timeScale = view.getTimeScale();
			final int x = timeScale.timeToX(state.start);
			c.drawLine(x, 0, x, height - 1);
		} finally {
			c.restore();
		}
	}

	@Override
	public void paint(@NotNull Graphics2D g, @NotNull Object component, final int width, final int height) {
		draw(g, (TimelineComponent<?>) component, width, height);
	}
}
