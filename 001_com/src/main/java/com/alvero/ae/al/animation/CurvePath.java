/*
 * Holds an ordered list of AnimatedPoints. setProgress moves them all to one progress, and toPath
 * turns their unrounded positions into an open polyline.
 */
package com.alvero.ae.al.animation;

import com.alvero.annotations.NotNull;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public final class CurvePath {
	private final @NotNull ArrayList<AnimatedPoint> points = new ArrayList<>();

	public static @NotNull CurvePath create() {
		return new CurvePath();
	}

	private CurvePath() {
	}

	public @NotNull Path2D.Double toPath() {
		var path = new Path2D.Double();
		var n = points.size();
		if (n == 0) {
			return path;
		}

		var p0 = points.getFirst().toPoint();
		path.moveTo(p0.getX(), p0.getY());
		// A lone point still gets a zero-length line segment, so the path holds a segment and not
		// only a moveTo.
		if (n == 1) {
			path.lineTo(p0.getX(), p0.getY());
		}

		for (int i = 1; i < n; i++) {
			var p1 = points.get(i).toPoint();
			path.lineTo(p1.getX(), p1.getY());
		}
		return path;
	}

	public @NotNull CurvePath addPoint(@NotNull AnimatedPoint point) {
		points.add(point);
		return this;
	}

	public void setProgress(double progress) {
		var n = points.size();
		for (int i = 0; i < n; i++) {
			points.get(i).setProgress(progress);
		}
	}
}
