/*
 * Paints the horizontal axis strip: a 2-pixel line across the plot's width, then a 5-pixel tick
 * mark and a centered label for each major tick. A tick whose label would crowd the previous one
 * is dropped. The preferred height stacks the axis line, one line of text and the scale model's
 * preferred height.
 */
package com.alvero.chart;

import com.alvero.laf.metal.Theme;
import com.alvero.ui.ComponentBase;
import com.alvero.ui.Dimens;
import com.alvero.ui.Painting;
import com.alvero.ak.chart.LabeledValue;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public final class TickRuler extends ComponentBase {
	@NotNull
	private final ChartView<?> model;

	public TickRuler(@NotNull final ChartView<?> model) {
		this.model = model;
		Painting.enableTextAntialiasing(this);
	}

	@Override
	public Dimension getPreferredSize() {
		final Dimension size = new Dimension();
		size.height += 2;
		final FontMetrics metrics = getFontMetrics(Theme.curveConfiguratorTheme.font);
		size.height += metrics.getHeight();
		final Dimension ticksArea = this.model.getScaleModel().getPreferredSize();
		size.height += ticksArea.height;

		return size;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		final PlotBuilder<?> model = this.model.getModel();
		final LinearScale horizontalScale = this.model.getHorizontalScale();
		final Theme.ThemePalette theme = Theme.curveConfiguratorTheme;
		final FontMetrics metrics = getFontMetrics(theme.font);
		final int height = metrics.getHeight();
		g.setColor(theme.getTextFieldForeground());
		g.setFont(theme.font);

		/* Draw horizontal axis. */
		final Rectangle plotRect = this.model.getPlotRect();
		g.setColor(theme.disabledBorderPair);
		g.fillRect(plotRect.x, 0, plotRect.width, 2);

		/* Draw ticks. */
		final Rectangle clipBounds = g.getClipBounds();
		final int minClipX = clipBounds.x;
		final int maxClipX = clipBounds.x + clipBounds.width - 1;
		// Right edge of the last accepted label; starting at Short.MIN_VALUE lets the first tick
		// pass the overlap test.
		int minLabelX = Short.MIN_VALUE;
		final int smallGap = Dimens.scaled(1.0);
		for (final LabeledValue tick : model.getMajorTicks()) {
			final int xCenter = horizontalScale.indexAt(tick.getValue());
			final String label = tick.getText();
			final int labelTextWidth = metrics.stringWidth(label);
			final int labelX = xCenter - labelTextWidth / 2;

			/* Skip a tick whose label would overlap the previous label. */
			if (labelX - minLabelX < smallGap) {
				continue;
			}

			// Stops at the first label starting past the clip's right edge, which assumes major
			// ticks come in ascending x.
			if (maxClipX < labelX) {
				break;
			}

			g.setColor(theme.disabledBorderPair);
			g.fillRect(xCenter, 0, 1, 5);

			g.setColor(theme.getTextFieldForeground());
			// Set before the left-clip test, so a label that is not painted still spaces the next
			// one. Example: with a 1-pixel gap and a previous edge at 100, a label at x 100 is
			// skipped and one at 101 is kept.
			minLabelX = labelX + labelTextWidth;
			if (minLabelX < minClipX) {
				continue;
			}

			Painting.drawStringUnderlined(this, g, label, -1, labelX, height);
		}
	}
}
