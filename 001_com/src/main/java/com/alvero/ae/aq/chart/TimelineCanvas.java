/*
 * Paints a timeline chart by running the host panel's painter list in order on each repaint, and
 * gives those painters helpers: mapping a record index to an x pixel through the time model,
 * formatting a curve's value as text, and placing value labels for the visible curves at one point
 * so they do not overlap. The record source, axis controller and time model are read from the host
 * once in the constructor. The visible curves and the painters are fetched from the host again on
 * every call, so changes to them take effect at the next call or repaint.
 */
package com.alvero.ae.aq.chart;

import static com.alvero.annotations.Preconditions2.requireEqual;
import static com.alvero.annotations.Preconditions2.requireTrue;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.PaintUtils;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.aq.chart.PlotStyle.StackMode;
import com.alvero.ae.aq.timeline.TimeModel;
import com.alvero.ae.aq.timeline.Unit;
import com.alvero.ae.ai.button.RestoringGraphics2D;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Painter;

public final class TimelineCanvas<RecordType> extends JComponent {
	private final @NotNull TimelinePanel<RecordType> host;

	private final @NotNull RecordSource<RecordType> axis;

	private final @NotNull TimeModel coordinates;

	private final @NotNull Series scaler;

	public TimelineCanvas(final @NotNull TimelinePanel<RecordType> host) {
		this.host = host;
		axis = host.getTimeline();

		scaler = host.getAxisController();
		coordinates = host.getScale();

		setOpaque(true);

		PaintUtils.enableTextAntialiasing(this);

		// Temporary focus changes, such as switching windows, are ignored, so only a permanent
		// gain or loss of focus causes a repaint.
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent e) {
				if(e.isTemporary()) {
					return;
				}
				repaint();
			}

			@Override
			public void focusLost(final FocusEvent e) {
				if(e.isTemporary()) {
					return;
				}
				repaint();
			}
		});
	}

	public @NotNull TimelinePanel<RecordType> getHost() { return host; }

	/**
	 * Works in two steps: the record source gives the timestamp of record n, and the time model
	 * converts that time to a pixel tick.
	 */
	public int getPixelForIndex(final int n) {
		final long x = axis.getTimestamp(n);
		return coordinates.timeToTick(x);
	}

	public @NotNull String formatValue(final @NotNull Plot<?> curve, final int index) {
		final StringBuilder string = new StringBuilder();
		final LabelPair labels = curve.labels;
		// A curve with a label pair is formatted with a unit, which requires the axis unit (folded
		// from its per-second form) to be ABSOLUTE or ABSOLUTE_SCALABLE. A curve without one is
		// written as "label: value". Both branches use the host's range for that curve.
		if(labels != null) {
			final Unit axisUnit = scaler.getUnit().toNonPerSecond();
			requireTrue(axisUnit == Unit.ABSOLUTE || axisUnit == Unit.ABSOLUTE_SCALABLE);
			final long value = curve.valueAt(index);
			string.append(TimeLabels.formatValueWithUnit(value, host.getCurveRange(curve), labels));
		} else {
			final long value = curve.valueAt(index);
			string.append(curve.label).append(": ").append(TimeLabels.formatValue(value, host.getCurveRange(curve)));
		}
		return string.toString();
	}

	// Computes label offsets for each visible curve, shifting a label that would overlap the previous one
	public void computeLabelPositions(final int pointIndex, final @NotNull int[] out) {
		// The out array must have exactly one slot per visible curve, and slot i belongs to the
		// i-th visible curve.
		final List<?> visibleCurves = host.getVisibleCurves();
		requireEqual(out.length, visibleCurves.size());
		final int maxY = getHeight();

		// These hold the position and extent of the label placed last, so each label is checked
		// only against the one just before it and not against all earlier labels.
		double prevX = 0;
		double prevRadius = 0;

		for(int i = 0; i < out.length; ++i) {
			final Plot<?> curve = (Plot<?>) visibleCurves.get(i);
			final double radius = curve.getLineWidth();
			// The stacked value (see computeValue) is converted to a tick on the value axis.
			final long value = computeValue(i, pointIndex);
			final double stackedTick = scaler.tickAt(value);

			if(curve.axis.isFilled()) {
				// For a filled curve, the label extent is the line width, except at point 0 where
				// it is zero, and the label ends at the tick. Example: prevX=50, prevRadius=3,
				// radius=3 and tick=51 give left=48. The test 48<=53 && 51>=50 holds, so left
				// becomes 47.
				double right = pointIndex == 0 ? 0 : radius;
				double left = stackedTick - right;
				final boolean isIntersecting = left <= prevX + prevRadius && left + right >= prevX;
				if(i > 0 && isIntersecting) {
					left = prevX - right;
				}
				// When the first filled label lies within one line width of the component height,
				// it is shifted by 2 pixels.
				if(i == 0 && Math.abs(stackedTick - maxY) <= radius) {
					left += 2;
				}
				out[i] = (int) left;
				prevX = left;
				prevRadius = right;
			} else {
				// A line curve's label is centred on the tick, and the overlap test widens it by
				// half the line width on each side. prevX therefore stores the left edge minus
				// that half.
				double left = (stackedTick - radius / 2);
				final boolean isIntersecting = left - radius / 2 <= prevX + prevRadius && left + radius / 2 >= prevX;
				if(i > 0 && isIntersecting) {
					left = prevX - radius / 2;
				}
				out[i] = (int) left;
				prevX = left - radius / 2;
				prevRadius = radius;
			}
		}
	}

	/**
	 * ABSOLUTE returns the curve's own value. ADDITIVE adds the values of all earlier ADDITIVE
	 * curves, in visible order, at the same point. DOMINATING returns the larger of its own value
	 * and that sum. Example: earlier additive curves hold 3 and 4 and the own value is 5, so
	 * ADDITIVE gives 12 and DOMINATING gives max(5,7)=7. Earlier ABSOLUTE and DOMINATING curves
	 * never enter a sum.
	 */
	long computeValue(final int n, final int pointIndex) {
		final List<?> curves = host.getVisibleCurves();
		final Plot<?> curve = (Plot<?>) curves.get(n);
		switch(curve.axis.getStackMode()) {
		case ABSOLUTE:
			return curve.valueAt(pointIndex);
		case DOMINATING:
		{
			final long baseValue = curve.valueAt(pointIndex);
			long drawnValue = 0;

			for (int i = n - 1; i >= 0; --i) {
				final Plot<?> otherCurve = (Plot<?>) curves.get(i);
				final StackMode stackMode = otherCurve.axis.getStackMode();
				if(stackMode == StackMode.ADDITIVE) {
					drawnValue += otherCurve.valueAt(pointIndex);
				}
			}
			return Math.max(baseValue, drawnValue);
		}
		case ADDITIVE:
		{
			long value = curve.valueAt(pointIndex);
			for (int i = n - 1; i >= 0; --i) {
				final Plot<?> otherCurve = (Plot<?>) curves.get(i);
				final StackMode stackMode = otherCurve.axis.getStackMode();
				if(stackMode == StackMode.ADDITIVE) {
					value += otherCurve.valueAt(pointIndex);
				}
			}
			return value;
		}
		default:
			throw new UnexpectedValueException(curve.axis);
		}
	}

	@Override
	protected void paintComponent(final Graphics g) {
		final RestoringGraphics2D g2d = new RestoringGraphics2D(g);
		final int w = getWidth();
		final int h = getHeight();
		final List<?> list = host.getPainters();
		// Painters run in the host's list order, each with the full width and height, so a later
		// painter draws over an earlier one.
		for (int i = 0, size = list.size(); i < size; ++i) {
			final Painter painter = (Painter) list.get(i);
			painter.paint(g2d, TimelineCanvas.this, w, h);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// Preferred width follows the time model's size. A preferred height of 0 leaves the height
		// to the layout.
		return new Dimension(coordinates.getSize(), 0);
	}
}
