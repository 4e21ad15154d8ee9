/*
 * Collects integer chart points and presents them to Java2D as a Shape that draws a polyline
 * through them. A caller calls reset with the plot rectangle, then addPoint in drawing order, and
 * then passes the shape to Graphics2D, which walks getPathIterator. The bounds are exactly the
 * rectangle given to reset; they are not computed from the points. The hit-testing methods are not
 * supported. The iterator reads the live point lists, so points added after an iterator is made
 * still show up in it.
 */
package com.alvero.ae.chart;

import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class PointPathShape implements Shape {
  @NotNull
  private final IntList xs = new IntList(128);

  @NotNull
  private final IntList ys = new IntList(128);

  @NotNull
  private final Rectangle bounds = new Rectangle();

  /**
   * Empties both point lists and copies the rectangle's values into the shape's own bounds, so
   * later changes to the caller's rectangle do not move them.
   */
  public void reset(@NotNull Rectangle bounds) {
    if (bounds == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    xs.clear();
    ys.clear();
    this.bounds.setBounds(bounds);
  }

  /**
   * Appends a point unless it repeats the last x. For example, after (10, 50), adding (10, 40) is
   * kept, while (10, 60) or (10, 50) is dropped; a point with a new x is always kept.
   */
  public void addPoint(int from, int y) {
    int sz = xs.size();

    // a point at the same x as the last one and not below it adds nothing
    if (sz < 1 || xs.get(sz - 1) != from || ys.get(sz - 1) > y) {
      xs.add(from);
      ys.add(y);
    }
  }

  public int size() {
    return ys.size();
  }

  public int getX(int i) {
    return xs.get(i);
  }

  public int getY(int i) {
    return ys.get(i);
  }

  /**
   * Returns the stored rectangle itself, so a caller that changes it changes this shape's bounds
   * until the next reset.
   */
  @Override
  @NotNull
  public Rectangle getBounds() {
    Rectangle result = bounds;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

    @NotNull
  @Override
  public Rectangle2D getBounds2D() {
    Rectangle result = bounds;

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  /**
   * Hit testing is not implemented; only the bounds and the path iterator are.
   */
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
    return new PointPathIterator(at);
  }

  /**
   * Flatness is ignored because the path holds only straight segments, so there are no curves to
   * flatten.
   */
  @Override
  public PathIterator getPathIterator(@Nullable2 AffineTransform at, double flatness) {
    return getPathIterator(at);
  }

  /**
   * Walks the points in the order they were added, from index 0 until index reaches the current
   * point count.
   */
  private class PointPathIterator implements PathIterator {
    @Nullable2
    private final AffineTransform transform;

    private int index;

    private final double[] coords = new double[2];

    private PointPathIterator(@Nullable2 AffineTransform transform) {
      this.transform = transform;
    }

    /**
     * Non-zero winding decides which areas a fill covers where the polyline crosses itself.
     */
    @Override
    public int getWindingRule() {
      return WIND_NON_ZERO;
    }

    @Override
    public boolean isDone() {
      return index >= ys.size();
    }

    @Override
    public void next() {
      index++;
    }

    /**
     * Fills the iterator's shared double buffer, then narrows both coordinates to float for
     * callers that use float arrays.
     */
    @Override
    public int currentSegment(@NotNull float[] coords) {
      if (coords == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      double[] dCoords = this.coords;
      int result = currentSegment(dCoords);
      coords[0] = (float) dCoords[0];
      coords[1] = (float) dCoords[1];
      return result;
    }

    @Override
    public int currentSegment(double[] dst) {
      dst[0] = xs.get(index);
      dst[1] = ys.get(index);
      // The first point starts the subpath, and each later point draws a straight line from the
      // point before it.
      int result = index == 0 ? SEG_MOVETO : SEG_LINETO;

      // The optional transform maps this single point in place; a null transform leaves the stored
      // values unchanged.
      if (transform != null) {
        transform.transform(dst, 0, dst, 0, 1);
      }

      return result;
    }
  }
}
