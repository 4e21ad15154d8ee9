/*
 * Supplies a Shape that is used only through its outline path. getPathIterator walks down from the
 * origin in 4-pixel steps, swinging x between originX and originX - 4 to form a zig-zag. When
 * inverted, the default, it then goes left to x 0, back up to originY and back to the origin to
 * close a box; otherwise only the zig-zag is returned. Iterators read originX, originY and endY
 * from the shape on each step, so setBounds affects any iteration that is still running. Every
 * bounds, contains and intersects query throws UnsupportedOperationException.
 */
package com.alvero.ak.chart;

import com.alvero.util2.UnsupportedOsException;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.Nullable;

public final class BarShape implements Shape {

    /**
     * Horizontal swing and vertical step of the zig-zag, in pixels.
     */
    private static final int SEGMENT_WIDTH = 4;
    private static final int SEGMENT_HEIGHT = 4;

    private int originX;
    private int originY;
    /**
     * Stores the bottom edge rather than the height.
     */
    private int endY;
    private boolean inverted = true;

    public BarShape() {
        this(0, 0, 0);
    }

    public BarShape(final int x, final int y, final int height) {
        setBounds(x, y, height);
    }

    public void setBounds(final int x, final int y, final int height) {
        originX = x;
        originY = y;
        endY = y + height;
    }

    public void setInverted(final boolean value) {
        inverted = value;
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
    public PathIterator getPathIterator(@Nullable final AffineTransform at) {
        if (inverted) {
            return new BoxPathIterator(at);
        } else {
            return new LinePathIterator(at);
        }
    }

    @Override
    public PathIterator getPathIterator(@Nullable final AffineTransform at, final double flatness) {
        // Flatness is ignored because every segment is already a straight line.
        return getPathIterator(at);
    }

    private final class LinePathIterator implements PathIterator {

        @Nullable
        private final AffineTransform transform;

        private int currentX;
        private int currentY;

        private final double[] coords = new double[2];

        private LinePathIterator(@Nullable final AffineTransform transform) {
            this.transform = transform;
            currentX = originX;
            currentY = originY;
        }

        @Override
        public int getWindingRule() {
            return WIND_NON_ZERO;
        }

        @Override
        public boolean isDone() {
            // The zig-zag runs past endY by up to one step. With y 0 and height 8, points come at
            // y 0, 4, 8 and 12, and the iterator is done at 16.
            return currentY > endY + SEGMENT_HEIGHT;
        }

        @Override
        public void next() {
            currentY += SEGMENT_HEIGHT;
        }

        @Override
        public int currentSegment(float[] coords) {
            final double[] coordsD = this.coords;
            final int type = currentSegment(coordsD);
            coords[0] = (float) coordsD[0];
            coords[1] = (float) coordsD[1];
            return type;
        }

        @Override
        public int currentSegment(double[] coords) {
            final int type;
            // Only the first step, still at originY, is a move; every later one is a line.
            if (currentY == originY) {
                coords[0] = originX;
                coords[1] = originY;
                type = PathIterator.SEG_MOVETO;

            } else {
                // x is toggled here rather than in next, so the zig-zag depends on currentSegment
                // being called exactly once per step. The first line goes to originX - 4, the next
                // back to originX, and so on.
                currentX = currentX == originX ? originX - SEGMENT_WIDTH : originX;

                coords[0] = currentX;
                coords[1] = currentY;
                type = PathIterator.SEG_LINETO;
            }

            if (transform != null) {
                // Transforms the single point in place in the caller's array.
                transform.transform(coords, 0, coords, 0, 1);
            }
            return type;
        }
    }

    private final class BoxPathIterator implements PathIterator {

        @Nullable
        private final AffineTransform transform;

        /**
         * 0 walks the zig-zag, 1 goes to the left edge, 2 goes up that edge, 3 returns to the
         * origin; after 3 the iterator is done.
         */
        private int stage = 0;
        private int currentX;
        private int currentY;

        private final double[] coords = new double[2];

        private BoxPathIterator(@Nullable final AffineTransform transform) {
            this.transform = transform;
            currentX = originX;
            currentY = originY;
        }

        @Override
        public int getWindingRule() {
            return WIND_NON_ZERO;
        }

        @Override
        public boolean isDone() {
            return stage > 3;
        }

        @Override
        public void next() {
            // The step is taken while the current y is still within one step past endY. With y 0
            // and height 8, the zig-zag reaches y 4, 8, 12 and 16, one point more than the plain
            // line, before the closing stages start.
            if (stage == 0 && currentY <= endY + SEGMENT_HEIGHT) {
                currentY += SEGMENT_HEIGHT;
            } else {
                stage++;
            }
        }

        @Override
        public int currentSegment(float[] coords) {
            final double[] coordsD = this.coords;
            final int type = currentSegment(coordsD);
            coords[0] = (float) coordsD[0];
            coords[1] = (float) coordsD[1];
            return type;
        }

        @Override
        public int currentSegment(double[] coords) {
            final int type;
            if (stage == 0) {
                if (currentY == originY) {
                    coords[0] = originX;
                    coords[1] = originY;
                    type = PathIterator.SEG_MOVETO;

                } else {
                    currentX = (currentX == originX ? originX - SEGMENT_WIDTH : originX);

                    coords[0] = currentX;
                    coords[1] = currentY;
                    type = PathIterator.SEG_LINETO;
                }
            } else if (stage == 1) {
                // x 0 is absolute, not relative to originX, so the box spans from the left edge of
                // the coordinate space to the bar.
                coords[0] = 0;
                coords[1] = currentY;
                type = PathIterator.SEG_LINETO;
            } else if (stage == 2) {
                coords[0] = 0;
                coords[1] = originY;
                type = PathIterator.SEG_LINETO;
            } else if (stage == 3) {
                coords[0] = originX;
                coords[1] = originY;
                type = PathIterator.SEG_LINETO;
            } else {
                // Reached only when a segment is requested after isDone has become true.
                throw new UnsupportedOsException(stage);
            }

            if (transform != null) {
                transform.transform(coords, 0, coords, 0, 1);
            }
            return type;
        }
    }
}
