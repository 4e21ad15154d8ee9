/*
 * Stores one y pixel per record, starting at a record offset, and exposes the points as a Shape
 * path. x values are computed only during path iteration, by asking the canvas for the pixel of
 * offset plus the point's index. Callers set the offset, which drops earlier points, then append y
 * values in record order. Only the path iterator methods work; every bounds, contains and
 * intersects method throws UnsupportedOperationException.
 */
package com.alvero.ae.aq.chart;

import app.hash.IntList;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

// Polyline whose x coordinates come from the canvas and y coordinates from the appended values.
public final class SeriesShape implements Shape {
    @NotNull
    private final TimelineCanvas<?> series;

    @NotNull
    private final IntList yValues;
    private int offset;

    public SeriesShape(@NotNull TimelineCanvas<?> series) {
        if (series == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        yValues = new IntList(128);
        this.series = series;
    }

    /**
     * Clears the stored points because they were positioned relative to the previous offset.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        yValues.clear();
    }

    public int size() {
        return yValues.size();
    }

    public int valueAt(int index) {
        return yValues.get(index);
    }

    /**
     * Maps a local point index to a record index, e.g. offset 40 and index 3 give 43.
     */
    public int absoluteIndex(int index) {
        return offset + index;
    }

    public void appendY(int y) {
        yValues.add(y);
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
    public boolean contains(double x, double y) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Point2D p) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Rectangle2D r) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PathIterator getPathIterator(@Nullable2 AffineTransform at) {
        return new SeriesPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(@Nullable2 AffineTransform at, double flatness) {
        return getPathIterator(at);
    }

    /**
     * Each iterator keeps its own position and reads yValues live, so points appended during
     * iteration are visited and an empty shape yields no segments.
     */
    private class SeriesPathIterator implements PathIterator {
        @Nullable2
        private final AffineTransform transform;
        private int index;
        private final double[] coords = new double[2];

        private SeriesPathIterator(@Nullable2 AffineTransform transform) {
            this.transform = transform;
        }

        @Override
        public int getWindingRule() {
            return WIND_NON_ZERO;
        }

        @Override
        public boolean isDone() {
            return index >= yValues.size();
        }

        @Override
        public void next() {
            ++index;
        }

        @Override
        public int currentSegment(@NotNull float[] coords) {
            if (coords == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Works through the double version using this iterator's buffer, then narrows the
            // result to float.
            double[] coordsD = this.coords;
            int i = currentSegment(coordsD);
            coords[0] = (float) coordsD[0];
            coords[1] = (float) coordsD[1];
            return i;
        }

        @Override
        public int currentSegment(double[] coords) {
            // offset + index is the same mapping as absoluteIndex.
            coords[0] = series.getPixelForIndex(offset + index);
            coords[1] = yValues.get(index);
            // The first point starts the path, and every later point draws a straight segment from
            // the previous one.
            int type = index == 0 ? SEG_MOVETO : SEG_LINETO;
            // The transform is applied to this single point in place.
            if (transform != null) {
                transform.transform(coords, 0, coords, 0, 1);
            }
            return type;
        }
    }
}
