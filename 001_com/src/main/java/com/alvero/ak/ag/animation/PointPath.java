/*
 * Polyline whose vertices are animated points. update moves every vertex with the same progress.
 * toPath then builds a Path2D from their current unrounded positions, in insertion order.
 */
package com.alvero.ak.ag.animation;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import lombok.val;

import org.jetbrains.annotations.NotNull;

public final class PointPath {
    @NotNull
    public static PointPath create() {
        return new PointPath();
    }

    private final @NotNull ArrayList<AnimatedPoint> points = new ArrayList<>();

    private PointPath() {}

    public @NotNull Path2D.Double toPath() {
        val path = new Path2D.Double();
        val size = points.size();
        // With no points the path has no moveTo at all.
        if (size == 0) return path;

        val first = points.get(0).toPoint2D();
        path.moveTo(first.getX(), first.getY());
        if (size == 1) {
            // A single point gets a zero-length segment.
            path.lineTo(first.getX(), first.getY());
        }
        for (var i = 1; i < size; i++) {
            val point = points.get(i).toPoint2D();
            path.lineTo(point.getX(), point.getY());
        }
        return path;
    }

    public @NotNull PointPath addPoint(@NotNull AnimatedPoint point) {
        points.add(point);
        return this;
    }

    /**
     * Call this before toPath so the path reflects the new progress; each point checks the
     * progress against its tweens' range.
     */
    public void update(double progress) {
        val size = points.size();
        for (int i = 0; i < size; i++) {
            points.get(i).update(progress);
        }
    }
}
