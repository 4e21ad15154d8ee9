/*
 * Draws every series of a TimelineView as translucent stacked fills, gradient-stroked lines and
 * histogram steps, in that order. drawSeries first calls updateModel to cache the view's axis,
 * series and scales. It then walks sample indices across the clipped plot, and at each index
 * computeYs, using valueAt for stacked sums, turns values into screen Ys. Those Ys are appended to
 * each series path and used for the fills. The instance keeps its scratch arrays and cached model
 * between calls.
 */
package com.alvero.ae.aj.painters;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.chart.ChartConfig;
import com.alvero.ae.chart.LineStyle;
import com.alvero.ae.chart.PointPathShape;
import com.alvero.ae.chart.ScaleMapping;
import com.alvero.ae.chart.SeriesBuilder;
import com.alvero.ae.chart.TimelineView;
import com.alvero.ae.counter.Axis;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.ui.PaintUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.ArrayUtil;
import com.alvero.support.UnexpectedValueException;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.List;

import javax.swing.Painter;

public final class BandPainter<SampleType> implements Painter {
  /**
   * Fills are painted source-over at 30% opacity, so lines and the grid beneath stay visible.
   */
  @NotNull private static final AlphaComposite translucentComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);

  /**
   * Scratch corners for the four-point fill polygon, reused for every segment instead of being
   * allocated each time.
   */
  @NotNull private final int[] polygonX = new int[4];
  @NotNull private final int[] polygonY = new int[4];

  private TimelineView<SampleType> model;
  private Axis<SampleType> dataSet;
  private List<? extends SeriesBuilder<SampleType>> series;
  private ScaleMapping xAxis;
  private ScaleMapping yAxis;
  /**
   * Per-series Y buffers for the current and next sample index; drawSeries swaps them after each
   * step.
   */
  @NotNull private int[] lowerYs = ArrayUtil.EMPTY_INTS;
  @NotNull private int[] upperYs = ArrayUtil.EMPTY_INTS;

  public BandPainter() {
  }

  /**
   * Must run before toX, computeYs or valueAt, which all read these cached fields. The buffers are
   * reallocated only when the series count changes.
   */
  private void updateModel(@NotNull TimelineView<SampleType> m) {
    model = m;
    ChartConfig cfg = m.getModel();
    dataSet = cfg.getAxis();
    series = cfg.getSeries();

    xAxis = m.getXScale();
    yAxis = m.getYScale();
    int n = series.size();
    if (n != lowerYs.length) {
      lowerYs = new int[n];
      upperYs = new int[n];
    }
  }

  /** Draws graph line */
  public void drawSeries(@NotNull Graphics2D g, @NotNull TimelineView<SampleType> m, int originX, int originY) {
    // Nothing is drawn when there are no series or no samples.
    updateModel(m);

    List<? extends SeriesBuilder<SampleType>> cols = series;
    int n = cols.size();
    if (n == 0) return;
    int dataSetSize = dataSet.size();
    if (dataSetSize == 0) return;

    // Clip and composite changes are made on a copy, so the caller's Graphics is left untouched;
    // the copy is disposed at the end.
    Graphics gCopy = g.create();
    RestoringGraphics2D g2 = new RestoringGraphics2D(gCopy);

    Rectangle area = m.getPlotBounds();

    Rectangle clip = new Rectangle(area.x, 0, area.width, m.getHeight());
    g2.clip(clip);
    // Reading the bounds back gives the intersection of the plot column with any clip the caller
    // had already set.
    clip = g2.getClipBounds();

    long segmentBeginMarker = xAxis.longValueAt(clip.x);
    // Starts at the sample at or before the left clip edge, clamped to 0, so the segment crossing
    // that edge is still drawn.
    int first = Math.max(AxisFactory.findIndexAtOrBefore(dataSet, segmentBeginMarker), 0);
    int notFirst = first;

    // Reset series paths
    for (int i = 0; i < n; i++) {
      SeriesBuilder<SampleType> col = cols.get(i);
      col.getPath().reset(area);
    }

    int y;
    int x = toX(first);

    g2.enableAntialiasing();

    Composite originComposite = g2.getComposite();

    int[] yy1 = lowerYs;
    int[] yy2 = upperYs;
    // The first index's Ys seed every path before the loop adds later points.
    computeYs(notFirst, yy1);  // fill yy1

    for (int ci = 0; ci < n; ci++) {
      cols.get(ci).getPath().addPoint(x, yy1[ci]);
    }

    g2.setComposite(translucentComposite);

    int maxX = clip.x + clip.width;

    int[] xx = this.polygonX;
    int[] yy = this.polygonY;
    // The loop runs until the current x passes the right edge, so one sample beyond it is included
    // and the last segment reaches the border.
    for (notFirst++; notFirst < dataSetSize && x <= maxX; notFirst++) {
      int nextX = toX(notFirst);

      computeYs(notFirst, yy2);  // fill yy2

      for (int ci = 0; ci < n; ci++) {
        cols.get(ci).getPath().addPoint(nextX, yy2[ci]);
      }

      // Each step's stacking starts from the bottom row of the plot area.
      int prevY1 = area.y + area.height - 1;
      int prevY2 = prevY1;

      // Fill cumulative bars
      for (int ci = 0; ci < n; ci++) {
        SeriesBuilder<SampleType> col = cols.get(ci);
        if (col.lineStyle.isCumulative()) {
          y = prevY1;
          int currentY1 = col.lineStyle.isHistogram() ? yy2[ci] : yy1[ci];
          int currentY2 = yy2[ci];

          xx[0] = x;
          yy[0] = y;
          xx[1] = x;
          yy[1] = currentY1;
          xx[2] = nextX;
          yy[2] = currentY2;
          xx[3] = nextX;
          yy[3] = prevY2;

          g2.setColor(col.getPositiveColors());
          g2.fillPolygon(xx, yy, 4);

          y = currentY1;
          prevY1 = y;
          y = currentY2;
          prevY2 = y;
        }
      }

      // Swapping reuses the next index's Ys as the current ones without copying.
      x = nextX;
      int[] t = yy1;
      yy1 = yy2;
      yy2 = t;
    }

    // Lines are drawn opaque.
    g2.setComposite(originComposite);

    Stroke originalStroke = g2.getStroke();
    try {
      for (int ci = 0; ci < n; ci++) {
        SeriesBuilder<SampleType> col = cols.get(ci);
        if (!col.lineStyle.isHistogram()) {
          g2.setStroke(col.getStroke());

          // The gradient runs from the positive color at the top of the plot to the negative color
          // at its bottom row.
          g2.setPaint(
            new GradientPaint(
              0, area.y, col.getPositiveColors(),
              0, area.y + area.height - 1, col.getNegativeColors()
            )
          );

          // Draw generated path
          g2.draw(col.getPath());
        }
      }

    } finally {
      g2.setStroke(originalStroke);
    }

    g2.disableAntialiasing();

    // Path point i was added for sample first+i, so bar i spans toX(first+i-1) to toX(first+i) at
    // that point's Y and is lineWidth pixels tall.
    for (int ci = 0; ci < n; ci++) {
      SeriesBuilder<SampleType> col = cols.get(ci);
      if (col.lineStyle.isHistogram()) {
        PointPathShape path = col.getPath();
        int size = path.size();
        if (size < 2) continue;
        g2.setColor(col.getPositiveColors());
        x = toX(first);
        int h = (int)col.getLineWidth();
        for (int i = 1; i < size; i++) {
          int x2 = toX(first + i);
          y = path.getY(i);
          int w = x2 - x;
          g2.fillRect(x, y, w, h);
          x = x2;
        }
      }
    }

    {
      // Non-cumulative histograms get dotted vertical connectors at each step's left x.
      for (int ci = 0; ci < n; ci++) {
        SeriesBuilder<SampleType> col = cols.get(ci);
        if (!col.lineStyle.isHistogram()) continue;
        if (col.lineStyle.isCumulative()) continue;

        PointPathShape path = col.getPath();
        int N = path.size();
        if (N < 2) continue;

        g2.setColor(col.getPositiveColors());

        int H = (int)col.getLineWidth();

        int X = toX(first);
        int Ypp = first > 0 ? path.getY(0) : path.getY(1);
        for (int i = 1; i < N; i++) {
          int Yp = path.getY(i);
          int Y = Yp;
          // When the previous level is lower on screen, the connector starts from the bottom edge
          // of that bar.
          if (Ypp > Y) {
            Ypp += H - 1;
          }
          PaintUtils.drawDottedVertical(g2, X, Ypp, Y);

          Ypp = Yp;
          X = toX(first + i);
        }
      }
    }
    g2.dispose();
  }

  private int toX(int i) {
    // Maps the end time of sample i to a pixel column.
    return xAxis.indexOf(dataSet.getEndTime(i));
  }

  /** Compute Y coord on the screen. */
  private void computeYs(int notFirst, @NotNull int[] out) {
    // Each series is placed so it does not overlap the one before it. For a line series of width 4
    // mapped to row 100, y is 98 and the band starts at 96. If the next series maps to 99, its y
    // of 97 gives 95 ≤ 100 and 99 ≥ 96, so it is pushed to 96-2=94.
    Preconditions2.requireEqual(out.length, series.size());
    ScaleMapping yAxis = this.yAxis;
    int h = model.getHeight();

    double accumClippedHeight = 0;
    double accumClippedHeight_H = 0;
    for (int ci = 0; ci < out.length; ci++) {
      SeriesBuilder<SampleType> col = series.get(ci);
      double h2 = col.getLineWidth();
      double val = valueAt(ci, notFirst);
      double mappedTo = (double)yAxis.indexOf(val);
      double y;
      if (col.lineStyle.isHistogram()) {
        // At index 0 a histogram bar has zero height; elsewhere its top sits lineWidth above the
        // mapped value.
        double H = notFirst == 0 ? 0 : h2;
        double cleared = mappedTo - H;
        if (ci > 0 && cleared <= accumClippedHeight + accumClippedHeight_H && cleared + H >= accumClippedHeight) {  // intersection
          cleared = accumClippedHeight - H;
        }
        // A base series within one line width of the bottom row is shifted down 2 pixels.
        if (ci == 0 && Math.abs(mappedTo - h) <= h2) {  // small value for base series
          cleared += 2;
        }
        y = cleared;
        out[ci] = (int)y;

        accumClippedHeight = y;
        accumClippedHeight_H = H;
      } else {
        double h2_2 = h2 / 2;
        double positionY = mappedTo - h2_2;
        double cleared = positionY;
        if (ci > 0 && cleared - h2_2 <= accumClippedHeight + accumClippedHeight_H && cleared + h2_2 >= accumClippedHeight) {  // intersection
          cleared = accumClippedHeight - h2_2;
        }

        y = cleared;
        out[ci] = (int)y;

        accumClippedHeight = y - h2_2;
        accumClippedHeight_H = h2;
      }
    }
  }

  private double valueAt(int ci, int notFirst) {
    SeriesBuilder<SampleType> col = series.get(ci);
    // STACKED adds the values of every earlier STACKED series at this index and skips ABSOLUTE
    // ones. For A stacked 3, B absolute 5 and C stacked 2, C yields 5.
    switch (col.lineStyle.getStackMode()) {
      case ABSOLUTE:
        return col.getValueFunction().get(dataSet, notFirst);
      case STACKED:
        double thisStackedVal = col.getValueFunction().get(dataSet, notFirst);
        for (int i = ci - 1; i >= 0; i--) {
          SeriesBuilder<SampleType> previous = series.get(i);
          if (previous.lineStyle.getStackMode() == LineStyle.StackMode.STACKED) {
            thisStackedVal += previous.getValueFunction().get(dataSet, notFirst);
          }
        }
        return thisStackedVal;
      default:
        throw new UnexpectedValueException(col.lineStyle);
    }
  }

  /**
   * The component must be a TimelineView; width and height are passed into the origin parameters.
   */
  @Override
  public void paint(@NotNull Graphics2D g, @NotNull Object c, int width, int height) {
    drawSeries(g, (TimelineView<SampleType>)c, width, height);
  }
}
