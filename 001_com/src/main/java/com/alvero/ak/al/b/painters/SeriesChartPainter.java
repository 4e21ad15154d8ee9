/*
 * Renders the view's series over the visible records. It finds the record just left of the clip
 * and resets every transformed series there. It then walks records left to right, feeding each
 * record's y values into the transformed series and filling translucent stacked areas for filled
 * series. Lines and point squares follow for non-stepped series, and bars plus vertical level
 * changes for stepped ones. Antialiasing is on for areas and lines and is restored at the end.
 */
package com.alvero.ak.al.b.painters;

import com.alvero.ak.al.timeline.TimeScale;
import com.alvero.ui.allocation.chart.SeriesDescriptor;
import com.alvero.ui.allocation.chart.SeriesPoints;
import com.alvero.ui.allocation.chart.TimelineComponent;
import com.alvero.ak.chart.TimelineView;
import com.alvero.ak.chart.TimeSeries;
import com.alvero.ak.allocation.TimelineUtils;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.ui.Painting;
import com.alvero.util2.Checks;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.List;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class SeriesChartPainter<RecordType> implements Painter {
	@NotNull
	private static final AlphaComposite translucentComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);

	public void draw(@NotNull Graphics2D g, @NotNull TimelineComponent<?extends RecordType> component, final int width, final int height) {
		// Do fast die if there are no works to do
		TimelineView view = component.getView();

		final List<SeriesDescriptor> series = view.getSeries();
		final int ns = series.size();
		if (ns == 0) {
			return;
		}

		TimeSeries timeSeries = view.getTimeSeries();
		int len = timeSeries.getLength();
		if (len == 0) {
			return;
		}

		TimeScale timeScale = view.getTimeScale();

		GraphicsContext c = new GraphicsContext(g);

		Rectangle clip = c.getClipBounds();
		long startTime0 = timeScale.xToTime(clip.x);
		int startIndex0 = TimelineUtils.nearestIndex(timeSeries, startTime0);
		if (startIndex0 < 0) {
			Checks.fail();
			// Impossible, or series is broken
		}

		// Find right start point
		while (startIndex0 > 0 && timeSeries.getTime(startIndex0) >= startTime0) {
			startIndex0--;
		}

		List<SeriesPoints> transformedSeries = view.getTransformedSeries();
		if (series.size() != transformedSeries.size()) {
			// Impossible condition
			Checks.fail();
		}

		// Prepare transformed series starting at the first visible record
		for (int i = 0, n = transformedSeries.size(); i < n; i++) {
			SeriesPoints series1 = transformedSeries.get(i);
			series1.reset(startIndex0);
		}

		Object antialias = c.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		c.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Composite prevComposite = c.getComposite();

		int prevX = component.getX(startIndex0);
		int[] prevYs = new int[ns];
		component.getYs(startIndex0, prevYs);
		// The start record's y values go in first, so each transformed series begins left of the
		// clip.
		for (int i1 = 0; i1 < prevYs.length; i1++) {
			int y1 = prevYs[i1];
			transformedSeries.get(i1).addY(y1);
		}

		int[] ys = new int[ns]; 

		// fill stacked series
		c.setComposite(translucentComposite);
		int clipRight = clip.x + clip.width;
		int[] xPoly = new int[4];
		int[] yPoly = new int[4];
		// No more paint needed once past the right edge of the clip
		for (int i = startIndex0 + 1; i < len && prevX <= clipRight; i++) {
			int curX = component.getX(i); 
			component.getYs(i, ys);

			// Feed the current points into the transformed series
			for (int j = 0; j < ys.length; j++) {
				int ys1 = ys[j];
				transformedSeries.get(j).addY(ys1);
			}

			// y1 and y2 are the lower edge of the next filled area at the current and previous x;
			// they start at the bottom edge and each filled series moves them up to its own top,
			// stacking the areas.
			int bottom = height;
			int y1 = bottom;
			int y2 = y1;

			for (int j = 0; j < ns; j++) {
				SeriesDescriptor series1 = series.get(j);
				if (series1.style.isFilled()) {
					int y5 = y2;
					// A stepped series holds its current y across the whole segment, giving a flat
					// top; otherwise the top slopes from the previous y.
					int y6 = series1.style.isStepped() ? ys[j] : prevYs[j];
					int y4 = ys[j];
					int y3 = y1;
					xPoly[0] = prevX;
					yPoly[0] = y5;
					xPoly[1] = prevX;
					yPoly[1] = y6;
					xPoly[2] = curX;
					yPoly[2] = y4;
					xPoly[3] = curX;
					yPoly[3] = y3;
					c.setColor(series1.color);
					c.fillPolygon(xPoly, yPoly, 4);

					y1 = y4;
					y2 = y6;
				}
			}

			prevX = curX;

			// Swapping reuses both arrays: the current values become the previous ones, and getYs
			// overwrites the other array next step.
			int[] prevYs2 = prevYs; prevYs = ys; ys = prevYs2;
		}

		c.setComposite(prevComposite);

		// Draw line series
		Stroke savedStroke = c.getStroke();
		try {
			for (int i1 = 0; i1 < ns; i1++) {
				SeriesDescriptor series1 = series.get(i1);
				if (!series1.style.isStepped()) {
					Stroke stroke = series1.getStroke();
					if (stroke == null) {
						// Without a series stroke, one of the series line width is built; the two
						// zeros are butt caps and miter joins.
						stroke = new BasicStroke(series1.getLineWidth(), 0, 0);
					}
					c.setStroke(stroke);
					c.setColor(series1.color);

					c.draw(transformedSeries.get(i1));
				}
			}
		} finally {
			c.setStroke(savedStroke);
		}

		c.disableAntialiasing();

		// Fill dots over drawed lines
		for (int i1 = 0; i1 < ns; i1++) {
			SeriesDescriptor series1 = series.get(i1);
			if (!series1.style.isStepped()) {
				if (series1.isShowPoints()) {
					c.setColor(series1.color);
					SeriesPoints points = transformedSeries.get(i1);
					int kk = points.getPointCount();
					for (int k = 0; k < kk; k++) {
						c.fillRect(
								component.getX(points.getRecordIndex(k)) - 1, points.getY(k) - 1,
								3, 3
						);
					}
				}
			}

		}

		// Fill dot series
		for (int i1 = 0; i1 < ns; i1++) {
			SeriesDescriptor series1 = series.get(i1);
			if (!series1.style.isStepped()) {
				continue;
			}
			SeriesPoints points = transformedSeries.get(i1);
			int kk = points.getPointCount();
			if (kk >= 2) {
				c.setColor(series1.color);
				int w1 = (int) series1.getLineWidth();

				int x0 = component.getX(points.getRecordIndex(0));
				for (int i = 1; i < kk; i++) {
					int points1 = component.getX(points.getRecordIndex(i));
					int y2 = points.getY(i);
					// Each bar ends at a record and takes that record's y, running from the
					// previous point's x and w1 pixels tall.
					c.fillRect(x0, y2, points1 - x0, w1);

					x0 = points1; 
				}
			}

		}

		// Fill level-up series
		for (int i1 = 0; i1 < ns; i1++) {
			SeriesDescriptor series1 = series.get(i1);
			if (!series1.style.isStepped()) {
				continue;
			}
			if (series1.style.isFilled()) {
				continue;
			}
			SeriesPoints points = transformedSeries.get(i1);
			int kk = points.getPointCount();
			if (kk >= 2) {
				c.setColor(series1.color);
				int w1 = (int) series1.getLineWidth();

				int x0 = points.getRecordIndex(0);
				int x1 = component.getX(x0);
				// When the first point is record 0 it starts at the next point's y, so the first
				// vertical line has zero length.
				int y1 = x0 > 0 ? points.getY(0) : points.getY(1);
				for (int i = 1; i < kk; i++) {
					int y2 = points.getY(i);
					if (y1 > y2) {
						// Screen y grows downward, so y1 > y2 is a rise; moving y1 to the old
						// bar's lower edge joins the full thickness. With w1 3, y1 50 and y2 30,
						// the line runs from 52 to 30.
						y1 += w1 - 1;
					}

					// Level series
					Painting.drawVerticalLine(c, x1, y1, y2);

					x0 = points.getRecordIndex(i);
					x1 = component.getX(x0);
					y1 = y2;
				}
			}

		}

		c.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
	}

	@Override
	public void paint(@NotNull Graphics2D g, @NotNull Object component, final int width, final int height) {
		draw(g, (TimelineComponent<? extends RecordType>) component, width, height);
	}
}
