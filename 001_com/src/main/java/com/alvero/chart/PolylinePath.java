/*
 * Stores a polyline as parallel int buffers of x and y pixel coordinates with a bounds rectangle,
 * and exposes it to Java2D as a Shape that supports drawing only. Bounds and path iteration work;
 * every hit-testing method throws UnsupportedOperationException. Callers reset it with new bounds,
 * add points in order, then hand it to graphics code that walks the path iterator. The first point
 * is emitted as a move and each later point as a line segment. addPoint thins out consecutive
 * points that share an x coordinate.
 */
package com.alvero.chart;

import app.hash.IntBuffer;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A |Shape| class for big polyline paths.
 * It implements only a subset of API that is actually used.
 */
public final class PolylinePath implements Shape {
    /**
     * xs and ys always grow together, so index i in both buffers forms one point.
     */
    private final @NotNull IntBuffer xs;
    private final @NotNull IntBuffer ys;
    /**
     * Owned rectangle returned directly by getBounds and getBounds2D, so callers receive the live
     * object.
     */
    private final @NotNull Rectangle bounds;

    public PolylinePath() {
        xs = new IntBuffer(128);
        ys = new IntBuffer(128);
        bounds = new Rectangle();
    }

    /**
     * Copies the given rectangle's values into the owned bounds, so later changes to the argument
     * do not move the path's bounds.
     */
    public void resetWithBounds(@NotNull final Rectangle bounds) {
        xs.clear();
        ys.clear();
        this.bounds.setBounds(bounds);
    }

    public void addPoint(final int x, final int y) {
        final int n = this.xs.size() - 1;
        // A point is kept when the path is empty, when its x differs from the last point's, or
        // when its y is smaller than the last y. Example: after (10, 50), adding (10, 60) is
        // dropped, while (10, 40) and (11, 60) are both kept. Only the last stored point is
        // compared.
        if (n < 0 || this.xs.get(n) != x || this.ys.get(n) > y) {
            this.xs.add(x);
            this.ys.add(y);
        }
    }

    public int size() {
        return this.ys.size();
    }

    public int getX(final int i) {
        return this.xs.get(i);
    }

    public int getY(final int i) {
        return this.ys.get(i);
    }

    @Override
    public @NotNull Rectangle getBounds() {
        final Rectangle bounds = this.bounds;
        if (bounds != null) {
            return bounds;
        }
        throw new IllegalStateException("Method must not return null");
    }

    @Override
    public @NotNull Rectangle2D getBounds2D() {
        final Rectangle2D bounds2D = this.bounds;
        if (bounds2D != null) {
            return bounds2D;
        }
        throw new IllegalStateException("Method must not return null");
    }

    @Override
    public boolean contains(final double x, final double y) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(final Point2D p) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean intersects(final double x, final double y, final double w, final double h) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean intersects(final Rectangle2D r) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(final double x, final double y, final double w, final double h) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(final Rectangle2D r) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PathIterator getPathIterator(@Nullable final AffineTransform transform) {
        return new PointIterator(transform);
    }

    @Override
    public PathIterator getPathIterator(@Nullable final AffineTransform transform, final double flatness) {
        // Flatness is ignored because the path contains only straight segments.
        return this.getPathIterator(transform);
    }

    /**
     * Reads the live buffers, so points added during iteration change what it returns.
     */
    private class PointIterator implements PathIterator {
        private final @Nullable AffineTransform transform;
        private int myIndex;
        private final double[] buffer;

        private PointIterator(@Nullable final AffineTransform transform) {
            this.buffer = new double[2];
            this.transform = transform;
        }

        @Override
        public int getWindingRule() {
            return WIND_NON_ZERO;
        }

        @Override
        public boolean isDone() {
            return this.myIndex >= PolylinePath.this.ys.size();
        }

        @Override
        public void next() {
            ++this.myIndex;
        }

        @Override
        public int currentSegment(@NotNull final float[] coords) {
            final double[] buffer = this.buffer;
            // Reuses the iterator's double buffer and narrows the result to float.
            final int result = this.currentSegment(buffer);
            coords[0] = (float) buffer[0];
            coords[1] = (float) buffer[1];
            return result;
        }

        @Override
        public int currentSegment(final double[] coords) {
            coords[0] = PolylinePath.this.xs.get(this.myIndex);
            coords[1] = PolylinePath.this.ys.get(this.myIndex);
            // 0 and 1 are PathIterator's SEG_MOVETO and SEG_LINETO, so the path starts with a move
            // and continues with straight lines.
            final int result = (this.myIndex == 0) ? 0 : 1;
            if (this.transform != null) {
                // Transforms the single point in place, after its segment type has been chosen.
                this.transform.transform(coords, 0, coords, 0, 1);
            }
            return result;
        }
    }
}
