/*
 * Delegates to TimelineDrawing.drawHighlight with the view's selection and time scale, zeros for
 * the next two arguments and the component height; the width argument is not used.
 */
package com.alvero.ak.al.b.painters;

import com.alvero.ui.allocation.chart.TimelineComponent;
import com.alvero.ak.chart.TimelineView;
import com.alvero.ak.allocation.TimelineDrawing;

import java.awt.Graphics2D;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class RowLabelPainter<RecordType> implements Painter {
	public void draw(@NotNull Graphics2D g, @NotNull TimelineComponent<RecordType> component, final int width, final int height) {
		TimelineView view = component.getView();
		TimelineDrawing.drawHighlight(g, view.getSelection(), view.getTimeScale(), 0, 0, height);
	}

	@Override
	public void paint(@NotNull Graphics2D g, @NotNull Object component, final int width, final int height) {
		draw(g, (TimelineComponent<RecordType>) component, width, height);
	}
}
