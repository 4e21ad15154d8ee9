/*
 * Draws a small chevron button that shows an up chevron while expanded and a down chevron while
 * collapsed, and runs a menu action when clicked. updateUI sizes both icons from the label font
 * and registers them as listeners on the inherited painter. Each icon forwards the painter's
 * progress to its three line arms, and paintComponent draws whichever icon matches the collapsed
 * flag. updateUI must have run before the button is sized or painted, since both read the icon
 * fields it creates.
 */
package com.alvero.ak.toggle;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.ToolbarButton;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.PairedProgressListener;
import com.alvero.laf.metal.PointBlend;
import com.alvero.laf.metal.ProgressListener;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.FontDerivation;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ArrowToggleButton extends ToolbarButton implements Collapsible {
	/**
	 * A fixed 2px margin on each side. Preferred size is the icon size plus this margin, so a 13px
	 * icon gives a 17x17 button.
	 */
	@NotNull private static final Insets PADDING = new Insets(2, 2, 2, 2);

	/**
	 * Icon side length in pixels, always odd once updateUI has run. Both icons report it as their
	 * width and height.
	 */
	private int mySize;
	private ChevronDownIcon chevronDown;
	private ChevronUpIcon chevronUp;

	private boolean collapsed;

	public ArrowToggleButton() {
		setHoverCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/** Runs {@code action} when the arrow is clicked. */
	public void addAction(@NotNull MenuAction action) {
		setAction(action);
	}

	@Override
	public void setCollapsed(boolean isCollapsed) {
		// The state change runs inside the painter's update. Afterwards, if the pointer is still
		// over the button (getMousePosition is non-null), hover is set again.
		painter.update(false, () -> {
			collapsed = isCollapsed;
			if (getMousePosition() != null) {
				painter.setHovered(true);
			}
		});
	}

	@Override
	public void updateUI() {
		super.updateUI();

		// An even ascent is raised by one so the icon has an odd size and height / 2 falls on a
		// true centre row. Ascent 12 gives mySize 13, whose middle row is 6 of rows 0..12.
		int ascent = getFontMetrics(FontDerivation.getLabelFont()).getAscent();
		if (ascent % 2 == 0) {
			ascent++;
		}
		mySize = ascent;

		// The icons are created only after mySize is set, because their constructors call
		// buildLines, which reads the size through getIconWidth and getIconHeight.
		chevronUp = new ChevronUpIcon();
		chevronDown = new ChevronDownIcon();

		// Both icons are registered so each receives the painter's progress, whichever one is
		// currently painted.
		painter.addListener(chevronUp).addListener(chevronDown);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(PADDING.left + chevronDown.getIconWidth() + PADDING.right,
				PADDING.top + chevronDown.getIconHeight() + PADDING.bottom);
	}

	@Override
	protected void paintComponent(@NotNull Graphics graphics) {
		// After the base painting, collapsed draws the down chevron and expanded draws the up
		// chevron, both at the padding offset.
		super.paintComponent(graphics);

		(collapsed ? chevronDown : chevronUp).paintIcon(this, graphics, PADDING.left, PADDING.top);
	}

	/**
	 * A chevron made of three line arms, each a pair of progress-driven end points. Subclasses set
	 * the arms in buildLines, onProgress passes the same value to all three, and paintIcon draws
	 * their current end points.
	 */
	private abstract class ChevronIcon implements ProgressListener, Icon {
		@NotNull private static final BasicStroke STROKE = new BasicStroke(1.25f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

		protected PairedProgressListener upperArm;
		protected PairedProgressListener middleArm;
		protected PairedProgressListener lowerArm;

		public ChevronIcon() {
			buildLines();
		}

		protected abstract void buildLines();

		@Override
		public void onProgress(double progress) {
			upperArm.onProgress(progress);
			middleArm.onProgress(progress);
			lowerArm.onProgress(progress);
		}

		@Override
		public void paintIcon(Component component, Graphics graphics, int xOffset, int yOffset) {
			try (GraphicsContext context = GraphicsContext.wrap(graphics)) {
				context.setStroke(STROKE);
				context.setColor(Theme.borderBaseTheme.caretColors);
				context.enableAntialiasing();
				// Drawing is shifted to the icon offset and shifted back afterwards, so the
				// caller's Graphics keeps its original origin.
				graphics.translate(xOffset, yOffset);
				graphics.drawLine(upperArm.first.getX(), upperArm.first.getY(), upperArm.second.getX(), upperArm.second.getY());
				graphics.drawLine(lowerArm.first.getX(), lowerArm.first.getY(), lowerArm.second.getX(), lowerArm.second.getY());
				graphics.drawLine(middleArm.first.getX(), middleArm.first.getY(), middleArm.second.getX(), middleArm.second.getY());
				graphics.translate(-xOffset, -yOffset);
			}
		}

		@Override
		public int getIconWidth() {
			return mySize;
		}

		@Override
		public int getIconHeight() {
			return mySize;
		}
	}

	public final class ChevronUpIcon extends ChevronIcon {

		@Override
		protected void buildLines() {
			// For mySize 13: step 1, doubleStep 2, width 12, offsetRight 11, middle 6, upperOffset
			// 2, upperMax 1, lowerOffset 10, lowerMin 11. The upper arm gets 0,2,2,6 and 12,2,6,1,
			// the middle arm 0,6,2,6 and 12,6,11,6, and the lower arm 0,10,2,6 and 12,10,6,11.
			int height = getIconHeight();

			int step = height / 8;
			int offsetLeft = 0;
			int doubleStep = offsetLeft + step + 1;

			int width = getIconWidth() - 1;
			int offsetRight = width - step;

			int middle = height / 2;
			int innerStep = 4;
			int upperOffset = middle - innerStep;
			int upperMin = 1;
			// upperMax and lowerMin are clamped to row 1 and row height - 2. For mySize 13,
			// upperOffset - 2 is 0 and is raised to 1.
			int upperMax = Math.max(upperMin, upperOffset - 2);
			int lowerOffset = middle + innerStep;
			int lowerMax = height - 2;
			int lowerMin = Math.min(lowerMax, lowerOffset + 2);

			upperArm = new PairedProgressListener(new PointBlend(offsetLeft, upperOffset, doubleStep, middle), new PointBlend(width, upperOffset, middle, upperMax));
			middleArm = new PairedProgressListener(new PointBlend(offsetLeft, middle, doubleStep, middle), new PointBlend(width, middle, offsetRight, middle));
			lowerArm = new PairedProgressListener(new PointBlend(offsetLeft, lowerOffset, doubleStep, middle), new PointBlend(width, lowerOffset, middle, lowerMin));
		}
	}

	public final class ChevronDownIcon extends ChevronIcon {

		@Override
		protected void buildLines() {
			// Uses the same measurements as the up icon but with different end arrangements. For
			// mySize 13: offsetRight 12, width 10, doubleStep 1. The upper arm gets 12,2,10,6 and
			// 0,2,6,1, the middle arm 0,6,1,6 and 12,6,10,6, and the lower arm 0,10,6,11 and
			// 12,10,10,6.
			int height = getIconHeight();

			int step = height / 8;
			int offsetLeft = 0;
			int doubleStep = offsetLeft + step;

			int offsetRight = getIconWidth() - 1;
			int width = offsetRight - step - 1;

			int middle = height / 2;
			int innerStep = 4;
			int upperOffset = middle - innerStep;
			int upperMin = 1;
			int upperMax = Math.max(upperMin, upperOffset - 2);
			int lowerOffset = middle + innerStep;
			int lowerMax = height - 2;
			int lowerMin = Math.min(lowerMax, lowerOffset + 2);

			upperArm = new PairedProgressListener(new PointBlend(offsetRight, upperOffset, width, middle), new PointBlend(offsetLeft, upperOffset, middle, upperMax));
			middleArm = new PairedProgressListener(new PointBlend(offsetLeft, middle, doubleStep, middle), new PointBlend(offsetRight, middle, width, middle));
			lowerArm = new PairedProgressListener(new PointBlend(offsetLeft, lowerOffset, middle, lowerMin), new PointBlend(offsetRight, lowerOffset, width, middle));
		}
	}
}
