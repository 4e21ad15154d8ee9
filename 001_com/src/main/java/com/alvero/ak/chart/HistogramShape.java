/*
 * Holds a run of integer y values for consecutive indices starting at an offset, and presents them
 * as a Shape whose path is a polyline through those points. Each point's x comes from the canvas's
 * indexToX for offset plus position, and its y is the stored value. Callers reset with a start
 * index and then add values in order. Only path iteration is supported: the bounds, contains and
 * intersects methods throw UnsupportedOperationException, so the shape can be drawn through its
 * path but not measured or hit-tested.
 */
package com.alvero.ak.chart;

import app.hash.IntBuffer;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistogramShape implements Shape {
    private int offset;
    @NotNull
    private final IntBuffer values;
    @NotNull
    private final TimelineCanvas<?> source;

    public HistogramShape(@NotNull TimelineCanvas<?> paramGcViewer) {
        // The buffer starts with capacity 128 and is kept for the life of the shape.
        this.values = new IntBuffer(128);
        this.source = paramGcViewer;
    }

    /**
     * Sets the index that the first added value belongs to and empties the buffer. Call this
     * before adding a new run.
     */
    public void reset(int paramInt) {
        this.offset = paramInt;
        this.values.clear();
    }

    public int size() {
        return this.values.size();
    }

    public int valueAt(int paramInt) {
        return this.values.get(paramInt);
    }

    /**
     * Maps a buffer position to a canvas index; for example, offset 40 and position 3 give 43.
     */
    public int toAbsoluteIndex(int paramInt) {
        return this.offset + paramInt;
    }

    public void addValue(int paramInt) {
        this.values.add(paramInt);
    }

    @Override
    public Rectangle getBounds() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Rectangle2D getBounds2D() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(double paramDouble1, double paramDouble2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Point2D paramPoint2D) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean intersects(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean intersects(Rectangle2D paramRectangle2D) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Rectangle2D paramRectangle2D) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PathIterator getPathIterator(@Nullable AffineTransform paramAffineTransform) {
        return new ShapePathIterator(paramAffineTransform);
    }

    @Override
    public PathIterator getPathIterator(@Nullable AffineTransform paramAffineTransform, double paramDouble) {
        // Flatness is ignored because the path contains only straight segments.
        return getPathIterator(paramAffineTransform);
    }

    /**
     * Each iterator keeps its own position but reads the shape's live buffer and offset, so
     * changing the shape during iteration changes what it yields.
     */
    private class ShapePathIterator implements PathIterator {
        private int myIndex;
        @Nullable
        private final AffineTransform transform;

        private ShapePathIterator(@Nullable AffineTransform paramAffineTransform) {
            this.transform = paramAffineTransform;
        }

        @Override
        public int getWindingRule() {
            return 1;
        }

        @Override
        public boolean isDone() {
            // An empty buffer is done at once and yields no segments.
            return this.myIndex >= HistogramShape.this.values.size();
        }

        @Override
        public void next() {
            this.myIndex++;
        }

        /**
         * Scratch array reused by the float variant so each segment does not allocate.
         */
        private final double[] point = new double[2];

        @Override
        public int currentSegment(@NotNull float[] paramArrayOffloat) {
            double[] arrayOfDouble = this.point;
            int i = currentSegment(arrayOfDouble);
            paramArrayOffloat[0] = (float) arrayOfDouble[0];
            paramArrayOffloat[1] = (float) arrayOfDouble[1];
            return i;
        }

        @Override
        public int currentSegment(double[] paramArrayOfdouble) {
            // For example, offset 10 at position 2 gives x = indexToX(12) and y = values[2]. y is
            // used as stored, with no scaling here.
            paramArrayOfdouble[0] = HistogramShape.this.source.indexToX(HistogramShape.this.offset + this.myIndex);
            paramArrayOfdouble[1] = HistogramShape.this.values.get(this.myIndex);
            // The first point starts the path, all others continue it
            int i = this.myIndex == 0 ? 0 : 1;
            // Only this one point is transformed, in place in the caller's array.
            if (this.transform != null)
                this.transform.transform(paramArrayOfdouble, 0, paramArrayOfdouble, 0, 1);
            return i;
        }
    }
}
