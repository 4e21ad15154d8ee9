/*
 * Animates an integer AWT point between two endpoints by driving one AnimatedValue per axis with
 * the same progress. setProgress rounds the mapped coordinates into the inherited x and y, while
 * toPoint reads the unrounded values. x and y keep the Point defaults until setProgress is first
 * called.
 */
package com.alvero.ae.al.animation;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.awt.Point;
import java.awt.geom.Point2D;

public final class AnimatedPoint extends Point {
	private final @NotNull AnimatedValue xCurve;
	private final @NotNull AnimatedValue yCurve;

	public static AnimatedPoint create(@NotNull Point from, @NotNull Point to) {
		return new AnimatedPoint(from, to);
	}

	public AnimatedPoint(@NotNull Point from, @NotNull Point to) {
		xCurve = AnimatedValue.create().setFromTo(from.getX(), to.getX());
		yCurve = AnimatedValue.create().setFromTo(from.getY(), to.getY());
	}

	public @NotNull Point2D toPoint() {
		return new Point2D.Double(xCurve.getMappedValue(), yCurve.getMappedValue());
	}

	public void setProgress(double progress) {
		xCurve.setInput(progress);
		x = Utils.roundToInt(xCurve.getMappedValue());

		yCurve.setInput(progress);
		y = Utils.roundToInt(yCurve.getMappedValue());
	}
}
