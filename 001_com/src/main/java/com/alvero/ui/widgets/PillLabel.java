/*
 * Draws a text label on a rounded pill background whose ends are half circles. A child JLabel
 * carries the text, font and color. Insets derived from the font height pad it vertically and,
 * being negative horizontally, pull the text toward the rounded ends. No background is painted
 * while the pill color is null.
 */
package com.alvero.ui.widgets;

import com.alvero.laf.metal.GraphicsContext;
import com.alvero.ui.ComponentUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PillLabel extends JComponent {
	private @NotNull Insets myInsets = new Insets(0, 0, 0, 0);
	private final @NotNull JLabel myLabel = ComponentUtils.createLabel("");
	private @Nullable Color myPillColor;

	public PillLabel() {
		add(myLabel);
		updateUI();
	}

	@Override public void updateUI() {
		super.updateUI();
		updateInsets();
	}

	private void updateInsets() {
		// Example: a font height of 15 gives val 3, so the insets are top 3, left -3, bottom 3,
		// right -3.
		int height = myLabel.getFontMetrics(myLabel.getFont()).getHeight();
		int val = height / 5;
		myInsets = new Insets(val, -val, val, -val);
	}

	public void setPillColor(@Nullable Color c) {
		myPillColor = c;
	}

	public void setTextColor(@Nullable Color c) {
		myLabel.setForeground(c);
	}

	@Override public void setFont(@Nullable Font f) {
		myLabel.setFont(f);
		updateInsets();
	}

	public void setText(@Nullable String text) {
		myLabel.setText(text);
	}

	@Override public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override public Dimension getPreferredSize() {
		Dimension d = myLabel.getPreferredSize();
		d.height += myInsets.top + myInsets.bottom;
		// Adds the room taken by the two rounded ends, about one height: a height of 21 adds 20
		// through integer division (21 / 2 * 2).
		d.width += (d.height / 2) * 2;
		d.width += myInsets.left + myInsets.right;
		return d;
	}

	@Override public void doLayout() {
		int h = getHeight();
		Dimension d = myLabel.getPreferredSize();
		// The label starts past the left rounded end, shifted by the negative left inset and
		// raised one pixel.
		myLabel.setBounds(h / 2 + myInsets.left, myInsets.top - 1, d.width, d.height);
	}

	@Override protected void paintComponent(Graphics g) {
		Color pillColor = myPillColor;
		if (pillColor == null)
			return;
		try (GraphicsContext gc = GraphicsContext.wrap(g).setRestoreOnClose(true).setAntialiasing(true)) {
			gc.setColor(pillColor);
			// Arc sizes equal to the height make both ends full half circles.
			gc.fillRoundRect(0, 0, getWidth(), getHeight(), getHeight(), getHeight());
		}
	}
}
