/*
 * Gives Java2D a zigzag marker outline only through path iterators: every bounds and hit-test
 * method of Shape throws UnsupportedOperationException, so the shape works only where a caller
 * walks its path. setGeometry stores the origin and a y limit, and setSegmented picks which
 * iterator getPathIterator builds. Each iterator copies the origin into its own cursor when
 * created but reads the outer fields as it runs, so changing the geometry while an iterator is in
 * use alters its remaining points.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.Nullable2;
import com.alvero.support.UnexpectedValueException;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Zigzag path that starts at the origin and alternates between x = originX and x = originX - 4;
 * in segmented mode the path is then closed back along x = 0.
 */
public final class MarkerShape implements Shape {
  /**
   * Horizontal step of the zigzag and vertical distance between points, in the shape's own units
   * before any transform; HALF_WIDTH also pads the y limit.
   */
  private static final int HALF_WIDTH = 4, HALF_HEIGHT = 4;

  /**
   * Defaults to true, so a new shape yields the closed BracketPathIterator until
   * setSegmented(false) is called.
   */
  private boolean segmented = true;

  private int originX;

  private int originY;

  /**
   * Compared only against y positions: setGeometry stores originY + width here, and both iterators
   * stop stepping once currentY passes endX + HALF_WIDTH.
   */
  private int endX;

  public MarkerShape() {
    this(0, 0, 0);
  }

  public MarkerShape(int originX, int originY, int width) {
    this.setGeometry(originX, originY, width);
  }

  public void setGeometry(int originX, int originY, int width) {
    this.originX = originX;
    this.originY = originY;
    // Example: setGeometry(10, 0, 4) stores 4 here, so the zigzag runs down to y 8 in the simple
    // iterator and to y 12 in the segmented one.
    this.endX = originY + width;
  }

  public void setSegmented(boolean segmented) {
    this.segmented = segmented;
  }

  public Rectangle getBounds() {
    throw new UnsupportedOperationException();
  }

  public Rectangle2D getBounds2D() {
    throw new UnsupportedOperationException();
  }

  public boolean contains(double x, double y) {
    throw new UnsupportedOperationException();
  }

  public boolean contains(Point2D point2D) {
    throw new UnsupportedOperationException();
  }

  public boolean intersects(double x, double y, double w, double h) {
    throw new UnsupportedOperationException();
  }

  public boolean intersects(Rectangle2D rectangle2D) {
    throw new UnsupportedOperationException();
  }

  public boolean contains(double x, double y, double w, double h) {
    throw new UnsupportedOperationException();
  }

  public boolean contains(Rectangle2D rectangle2D) {
    throw new UnsupportedOperationException();
  }

  public PathIterator getPathIterator(@Nullable2 AffineTransform affineTransform) {
    return segmented ? new MarkerShape.BracketPathIterator(affineTransform)
      : new MarkerShape.SimplePathIterator(affineTransform);
  }

  /**
   * Flatness is ignored because the path holds only MOVETO and LINETO segments, which need no
   * flattening.
   */
  public PathIterator getPathIterator(@Nullable2 AffineTransform affineTransform, double flatness) {
    return getPathIterator(affineTransform);
  }

  /**
   * Emits a MOVETO at the origin, then LINETOs every HALF_HEIGHT down, alternating x between
   * originX - 4 and originX. It stops once y passes endX + HALF_WIDTH. Example: origin (10, 0) and
   * width 4 stop past 8, giving (10,0), (6,4), (10,8).
   */
  private final class SimplePathIterator implements PathIterator {

    @Nullable2 private final AffineTransform transform;

    private int currentX, currentY;

    private final double[] coords = new double[2];

    private SimplePathIterator(@Nullable2 AffineTransform affineTransform) {
      transform = affineTransform;
      currentX = originX;
      currentY = originY;
    }

    public int getWindingRule() {
      return WIND_NON_ZERO;
    }

    public boolean isDone() {
      return currentY > endX + HALF_WIDTH;
    }

    public void next() {
      currentY += HALF_HEIGHT;
    }

    /**
     * Delegates to the double form through the shared coords buffer, so both forms advance the
     * zigzag state in the same way.
     */
    public int currentSegment(float[] floatCoords) {
      int i = currentSegment(coords);
      floatCoords[0] = (float) coords[0];
      floatCoords[1] = (float) coords[1];
      return i;
    }

    /**
     * Each LINETO call flips currentX between the two columns, so the alternation depends on one
     * currentSegment call per step. The MOVETO is chosen by comparing y with originY, which
     * matches only before the first next().
     */
    public int currentSegment(double[] coords) {
      int i;
      if (currentY == originY) {
        coords[0] = originX;
        coords[1] = originY;
        i = SEG_MOVETO;
      } else {
        currentX = currentX == originX ? originX - HALF_WIDTH : originX;
        coords[0] = currentX;
        coords[1] = currentY;
        i = SEG_LINETO;
      }

      if (transform != null) {
        transform.transform(coords, 0, coords, 0, 1);
      }
      return i;
    }

  }

  /**
   * Stage 0 draws the same zigzag as SimplePathIterator, but keeps stepping while currentY is at
   * most endX + HALF_WIDTH, so it emits one extra point before the three closing LINETOs. Example:
   * origin (10, 0) and width 4 give (10,0), (6,4), (10,8), (6,12), then (0,12), (0,0) and back to
   * (10,0).
   */
  private final class BracketPathIterator implements PathIterator {

    @Nullable2 private final AffineTransform transform;

    /**
     * 0 while zigzagging and 1 to 3 for the closing segments; isDone turns true once next() moves
     * it to 4.
     */
    private int stage = 0;

    private int currentX, currentY;

    private final double[] coords = new double[2];

    private BracketPathIterator(@Nullable2 AffineTransform affineTransform) {
      transform = affineTransform;
      currentX = originX;
      currentY = originY;
    }

    public int getWindingRule() {
      return WIND_NON_ZERO;
    }

    public boolean isDone() {
      return stage > 3;
    }

    public void next() {
      // The test uses the y already reached, so the last zigzag point lies one step past the limit
      // before the stage advances.
      if (stage == 0 && currentY <= endX + HALF_WIDTH) {
        currentY += HALF_HEIGHT;
      } else {
        stage++;
      }
    }

    public int currentSegment(float[] floatCoords) {
      var n = currentSegment(coords);
      floatCoords[0] = (float) coords[0];
      floatCoords[1] = (float) coords[1];
      return n;
    }

    public int currentSegment(double[] coords) {
      int i = stage;
      int j;
      if (i == 0) {
        if (currentY == originY) {
          coords[0] = originX;
          coords[1] = originY;
          j = SEG_MOVETO;
        } else {
          currentX = currentX == originX ? originX - HALF_WIDTH : originX;
          coords[0] = currentX;
          coords[1] = currentY;
          j = SEG_LINETO;
        }
      } else if (i == 1) {
        // The closing legs use absolute x = 0 rather than an offset from originX, so with a
        // nonzero originX the bracket spans from x = 0 to the zigzag.
        coords[0] = 0;
        coords[1] = currentY;
        j = SEG_LINETO;
      } else if (i == 2) {
        coords[0] = 0;
        coords[1] = originY;
        j = SEG_LINETO;
      } else if (i == 3) {
        coords[0] = originX;
        coords[1] = originY;
        j = SEG_LINETO;
      } else {
        // Reached only if currentSegment is called after isDone has turned true, since stage
        // exceeds 3 only at that point.
        throw new UnexpectedValueException(i);
      }

      if (transform != null) {
        transform.transform(coords, 0, coords, 0, 1);
      }
      return j;
    }

  }

}
