/*
 * Paints the minor tick labels of a chart's vertical axis. Each label is right-aligned 3 pixels
 * from the component's right edge, at the y the view's vertical scale gives for its value. measure
 * and paintComponent read the same minor ticks from the PlotBuilder, so the preferred width fits
 * the widest painted label.
 */
package com.alvero.chart;

import com.alvero.ak.chart.LabeledValue;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.ComponentBase;
import com.alvero.ui.Painting;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import org.jetbrains.annotations.NotNull;

public final class LabelComponent extends ComponentBase {
	@NotNull
	private final ChartView<?> model;

	public LabelComponent(@NotNull final ChartView<?> model) {
		this.model = model;
		Painting.enableTextAntialiasing(this);
	}

	@NotNull
	public Dimension measure(@NotNull final PlotBuilder<?> builder) {
		final Theme.ThemePalette theme = Theme.curveConfiguratorTheme;
		final FontMetrics metrics = getFontMetrics(theme.font);
		int maxWidth = 0;
		// Side margins plus the same 3-pixel gap that paintComponent leaves between a label and
		// the right edge.
		final int horizontalPadding = theme.margin.left + theme.margin.right + 3;
		for (final LabeledValue tick : builder.getMinorTicks()) {
			maxWidth = Math.max(maxWidth, metrics.stringWidth(tick.getText()) + horizontalPadding);
		}

		// Height 0: only the width is measured.
		return new Dimension(maxWidth, 0);
	}

	@Override
	public Dimension getPreferredSize() {
		return measure(this.model.getModel());
	}

	@Override
	protected void paintComponent(final Graphics g) {
		final GraphicsContext c = new GraphicsContext(g);

		/* Load frequently-used dependencies. */
		final ChartView<?> view = this.model;
		final PlotBuilder<?> model = view.getModel();
		final LinearScale verticalScale = view.getVerticalScale();
		final Theme.ThemePalette theme = Theme.curveConfiguratorTheme;
		final FontMetrics metrics = getFontMetrics(theme.font);

		/* Paint labels. */
		final int baselineOffset =
				metrics.getAscent() / 2 - (metrics.getHeight() - metrics.getAscent());
		final int x = getWidth();
		c.setFont(theme.font);
		c.setColor(theme.getTextFieldForeground());
		c.enableAntialiasing();
		for (final LabeledValue tick : model.getMinorTicks()) {
			final int labelWidth = metrics.stringWidth(tick.getText());
			final int xLabel = x - labelWidth - 3;
			final int yCenter = verticalScale.indexAt(tick.getValue());
			// Example: ascent 12 and height 16 give an offset of 6 - 4 = 2, so the baseline sits 2
			// pixels below the tick's y.
			final int baseLine = yCenter + baselineOffset;
			Painting.drawStringUnderlined(this, c, tick.getText(), -1, xLabel, baseLine);
		}
	}
}
