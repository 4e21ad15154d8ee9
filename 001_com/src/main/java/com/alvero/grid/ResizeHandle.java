/*
 * Swing component placed between two RowListView columns that shows an animated resize marker
 * while armed. Changing the arm state restarts the Animator, whose ratio callback feeds two tick
 * lengths and an arrow curve and then repaints. paintComponent draws nothing while disarmed;
 * otherwise it draws a cross of ticks and a pair of arrows pointing left and right, centred in the
 * component. The before and after columns are only stored and returned to callers.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.ae.al.animation.AnimatedPoint;
import com.alvero.ae.al.animation.AnimatedValue;
import com.alvero.ae.al.animation.Animator;
import com.alvero.ae.al.animation.CurvePath;
import com.alvero.ae.al.animation.Easings;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

public final class ResizeHandle extends JComponent {
	private static final int VERTICAL_TICK_SIZE = 8;
	private static final int HORIZONTAL_TICK_SIZE = 6;
	private final @NotNull Animator animator = new Animator();
	/**
	 * Each tick length is set up to run from 0 to its size as the animator ratio is fed in; at
	 * full length the vertical line spans from -8 to 8 around the centre.
	 */
	private final @NotNull AnimatedValue verticalTick = AnimatedValue.create().setFromTo(0d, VERTICAL_TICK_SIZE);
	private final @NotNull AnimatedValue horizontalTick = AnimatedValue.create().setFromTo(0d, HORIZONTAL_TICK_SIZE);
	/**
	 * Each of the three arrow points starts at the origin and moves out to a chevron with its tip
	 * at (6, 0) and its arms at (4, -2) and (4, 2), relative to the component centre.
	 */
	private final @NotNull CurvePath arrowShape = CurvePath.create().
		addPoint(AnimatedPoint.create(new Point(0, 0), new Point(4, -2))).
		addPoint(AnimatedPoint.create(new Point(0, 0), new Point(6, 0))).
		addPoint(AnimatedPoint.create(new Point(0, 0), new Point(4, 2)));
	private final @NotNull RowListView<?> before;
	private final @NotNull RowListView<?> after;
	private @NotNull ArmState armState = ArmState.DISARMED;

	public ResizeHandle(final @NotNull RowListView<?> before, final @NotNull RowListView<?> after) {
		this.before = before;
		this.after = after;
		animator.addListener(this::onAnimationStep);
		setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
	}

	private void onAnimationStep(final double ratio) {
		verticalTick.setInput(ratio);
		horizontalTick.setInput(ratio);
		arrowShape.setProgress(ratio);
		repaint();
	}

	public void setArmState(final @NotNull ArmState state) {
		// Only a real state change restarts the animation; the animator is stopped, given an
		// identity easing and started again, for arming and disarming alike.
		if (armState != state) {
			armState = state;
			animator.stop();
			animator.setEasing(Easings.identity());
			animator.start();
		}
	}

	public enum ArmState {
		DISARMED, ARMED
	}

	public @NotNull RowListView<?> getBefore() {
		final RowListView<?> result = before;
		assert result != null;
		return result;
	}

	public @NotNull RowListView<?> getAfter() {
		final RowListView<?> result = after;
		assert result != null;
		return result;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		if (armState == ArmState.DISARMED) return;

		final Graphics2D graphics = (Graphics2D) g;
		final AffineTransform savedTransform = graphics.getTransform();

		try {
			// Translating to the centre lets the ticks and arrows be drawn around (0, 0); integer
			// division puts the centre of an 11 by 11 component at (5, 5).
			final AffineTransform centering = AffineTransform.getTranslateInstance(getWidth() / 2, getHeight() / 2);
			graphics.transform(centering);

			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			graphics.setColor(GridStyle.DEFAULT.pressedStyle);
			final int vy = verticalTick.getRoundedValue();
			graphics.drawLine(0, -vy, 0, vy);
			final int hx = horizontalTick.getRoundedValue();
			graphics.drawLine(-hx, 0, hx, 0);
			// Draw the arrow to the right, then mirrored to the left
			graphics.draw(arrowShape.toPath());
			// Scaling x by -1 draws the same arrow path mirrored to the left of the centre.
			graphics.transform(AffineTransform.getScaleInstance(-1, 1));
			graphics.draw(arrowShape.toPath());
		} finally {
			// Restoring the saved transform in finally keeps the translation and mirroring from
			// affecting later painting with this Graphics.
			graphics.setTransform(savedTransform);
		}
	}
}
