/*
 * Selects a sub-range of a whole range with two knobs on a horizontal track, reading both from a
 * TimeRange whose start is the whole range and whose end is the selection. Each paint recomputes
 * the track, the knob positions and shapes, and the pixel-to-value scale. The mouse handler reads
 * that cached geometry, so hit testing and dragging work only after the first paint. Dragging
 * publishes RangeChange events on the changes subject; the slider's range changes only when a
 * caller passes a new one to setRange.
 */
package com.alvero.chart;

import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SliderComponent extends JComponent {
	@NotNull
	private TimeRange range = TimeRange.of(ValueRange.empty(), ValueRange.empty());

	/**
	 * Proposed selection plus whether the gesture is still going: true on press and drag, false on
	 * release.
	 */
	public static class RangeChange {
		@NotNull
		private final ValueRange range;
		private final boolean dragging;

		public RangeChange(@NotNull final ValueRange range, final boolean dragging) {
			this.range = range;
			this.dragging = dragging;
		}

		@NotNull
		public ValueRange getRange() {
			return this.range;
		}

		public boolean isDragging() {
			return this.dragging;
		}
	}

	@NotNull
	private final PublishSubject<RangeChange> changes = PublishSubject.create();

	public SliderComponent() {
		final DragHandler dragHandler = new DragHandler();
		addMouseListener(dragHandler);
		addMouseMotionListener(dragHandler);
	}

	@NotNull
	public TimeRange getRange() {
		return this.range;
	}

	public void setRange(@NotNull final TimeRange range) {
		this.range = range;
		repaint();
	}

	@NotNull
	public PublishSubject<RangeChange> getChanges() {
		return this.changes;
	}

	@Override
	public Dimension getPreferredSize() {
		final Insets insets = getInsets();
		/* 7 is the knob radius. */
		final int k = 4 * 7;
		// With radius 7 this is 28 wide and 14 high, one knob diameter, plus insets.
		return new Dimension(k + insets.left + insets.right, k / 2 + insets.top + insets.bottom);
	}


	@NotNull
	private final Rectangle trackBounds = new Rectangle();
	private int centerY;

	private int knob1X;

	@NotNull
	private Shape knob1Shape = new Area();

	private int knob2X;

	@NotNull
	private Shape knob2Shape = new Area();

	/**
	 * Maps track pixels to whole-range values; null until the first paint.
	 */
	@Nullable
	private LinearScale mapper;

	@Override
	protected void paintComponent(final Graphics g) {
		updateGeometry();

		final int radius = 7;

		try (final GraphicsContext c = GraphicsContext.wrap(g)) {
			c.enableAntialiasing();

			/* Draw slider track. */
			final int midY = getHeight() / 2;
			c.setColor(Theme.curveConfiguratorTheme.disabledBorderPair);
			// Fills from the selection min's pixel to its max's pixel; the color set here also
			// fills both knobs.
			c.fillRect(knob1X + radius, midY - 6 / 2, knob2X - knob1X + 1 - 2 * radius,
					6);

			c.fill(this.knob1Shape);
			c.fill(this.knob2Shape);
			drawKnob(c, this.knob1X);
			drawKnob(c, this.knob2X);
		}
	}

	private void drawKnob(final GraphicsContext g, final int centerX) {
		final int radius = 7;
		g.setColor(getBackground());
		g.drawOval(centerX - radius, this.centerY - radius, 2 * radius, 2 * radius);
	}

	private void updateGeometry() {
		final Insets insets = getInsets();
		final int width = getWidth();
		final int midY = getHeight() / 2;
		final int radius = 7;
		this.trackBounds.x = insets.left + 2 * radius;
		// Inset by a knob diameter on each side so that knobs drawn just outside the selection
		// ends fit within the insets.
		this.trackBounds.width = width - insets.right - this.trackBounds.x - 2 * radius + 1;
		final ValueRange end = this.range.getEnd();

		final ValueRange start = this.range.getStart();
		this.mapper = LinearScale.linear(
				this.trackBounds.x, start.getMin(), this.trackBounds.x + this.trackBounds.width - 1,
				start.getMax());
		this.centerY = midY;
		// Knob centers sit one radius outside the selection. Example: a 128-pixel-wide component
		// without insets has a track from x 14 to 114; for whole range 0..100 and selection 20..60
		// the ends map to 34 and 74, so the knob centers are 27 and 81.
		this.knob1X = this.mapper.indexAt(end.getMin()) - radius;
		this.knob1Shape = new Ellipse2D.Double(this.knob1X - radius, midY - radius, 2 * radius, 2 * radius);
		this.knob2X = this.mapper.indexAt(end.getMax()) + radius;
		this.knob2Shape = new Ellipse2D.Double(this.knob2X - radius, midY - radius, 2 * radius, 2 * radius);
	}

	private void updateCursor(@NotNull final MouseEvent event) {
		final int x = event.getX();
		if (this.knob1Shape.contains(x, event.getY())) {
			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		}
		else if (this.knob2Shape.contains(x, event.getY())) {
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		}
		else if (this.knob1X <= x && x <= this.knob2X) {
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}
		else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private enum Handle {
		KNOB1, KNOB2, THUMB, NONE
	}

	private class DragHandler extends MouseAdapter {
		/* Memorized state. */

		@Nullable
		private Point pressPoint;

		@Nullable
		private ValueRange startRange;

		@NotNull
		private Handle grabbed = Handle.NONE;

		public DragHandler() {
		}

		/**
		 * Knob circles are tested before the band between the knobs, so a point inside a knob's
		 * circle grabs the knob.
		 */
		@NotNull
		private Handle hitTest(@NotNull final MouseEvent event) {
			final int x = event.getX();
			if (SliderComponent.this.knob1Shape.contains(x, event.getY())) {
				return Handle.KNOB1;
			}
			else if (SliderComponent.this.knob2Shape.contains(x, event.getY())) {
				return Handle.KNOB2;
			}
			else if (SliderComponent.this.knob1X < x && x < SliderComponent.this.knob2X) {
				return Handle.THUMB;
			}
			else {
				return Handle.NONE;
			}
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
			updateCursor(e);
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			updateCursor(e);
		}

		@Override
		public void mouseMoved(final MouseEvent e) {
			updateCursor(e);
		}

		@Override
		public void mousePressed(final MouseEvent e) {
			if (MouseEvent.BUTTON1 != e.getButton()) {
				return;
			}

			// Every delta in this gesture is taken from the press point and this selection, so
			// successive drag events don't accumulate.
			this.pressPoint = e.getPoint();
			this.startRange = SliderComponent.this.range.getEnd();
			this.grabbed = hitTest(e);
			// With zero movement, a knob or band hit publishes the unchanged selection at once.
			drag(e, true);
			updateCursor(e);
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			if (MouseEvent.BUTTON1 != e.getButton()) {
				return;
			}

			// Runs before the state is cleared so the final position goes out with dragging false.
			drag(e, false);
			this.pressPoint = null;
			this.startRange = null;
			this.grabbed = Handle.NONE;
		}

		@Override
		public void mouseDragged(final MouseEvent e) {
			drag(e, true);
		}

		private void drag(final MouseEvent e, final boolean adjusting) {
			// Nothing is published unless button 1 was pressed on a knob or the band after the
			// first paint built the mapper.
			if (this.pressPoint == null) {
				return;
			}

			if (this.grabbed == Handle.NONE) {
				return;
			}

			if (SliderComponent.this.mapper == null) {
				return;
			}

			if (this.startRange == null) {
				Checks.fail();
			}

			final ValueRange end = SliderComponent.this.range.getEnd();
			final ValueRange start = SliderComponent.this.range.getStart();
			// Delta in values, not pixels; on the track above, 10 pixels to the right is +10.
			final double deltaValue = SliderComponent.this.mapper.valueAt(e.getX()) - SliderComponent.this.mapper
					.valueAt(this.pressPoint.x);
			switch (this.grabbed) {
				case KNOB1: {
					// Min stays between the whole min and the current selection max. Example:
					// selection 20..60 dragged by +50 gives clamp(70, 0, 60) = 60, so 60..60.
					final double newStart = MathUtils.clamp(this.startRange.getMin() + deltaValue, start.getMin(), end.getMax());
					SliderComponent.this.changes.onNext(
							new RangeChange(ValueRange.of(newStart, end.getMax()), adjusting));
					break;
				}
				case KNOB2: {
					// Mirror case: max stays between the current selection min and the whole max.
					final double newEnd = MathUtils.clamp(this.startRange.getMax() + deltaValue, end.getMin(), start.getMax());
					SliderComponent.this.changes.onNext(
							new RangeChange(ValueRange.of(end.getMin(), newEnd), adjusting));
					break;
				}
				case THUMB: {
					final ValueRange originalRange = this.startRange;
					final double newStart;
					final double newEnd;
					// Moving keeps the length: the leading end is clamped to the whole range and
					// the other end follows, e.g. 20..60 moved by -30 gives 0..40.
					if (deltaValue < 0) {
						newStart = MathUtils.clamp(originalRange.getMin() + deltaValue, start.getMin(), start.getMax());
						newEnd = newStart + originalRange.getLength();
					}
					else {
						newEnd = MathUtils.clamp(originalRange.getMax() + deltaValue, start.getMin(), start.getMax());
						newStart = newEnd - originalRange.getLength();
					}

					SliderComponent.this.changes.onNext(new RangeChange(ValueRange.of(newStart, newEnd), adjusting));
					break;
				}
				default: {
					break;
				}
			}
		}
	}
}
