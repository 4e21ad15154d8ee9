/*
 * Draws the chart's marker values as dotted horizontal lines across the plot area of a ChartView,
 * using the theme's border colour. Painting goes through paint, which casts the component and
 * delegates to drawMarkers.
 */
package com.alvero.ak.ae.paint;

import com.alvero.ui.Painting;
import com.alvero.chart.ChartView;
import com.alvero.chart.LinearScale;
import com.alvero.chart.PlotBuilder;
import com.alvero.laf.metal.Theme;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class MarkerLinePainter implements Painter {
  @NotNull private static final MarkerLinePainter INSTANCE = new MarkerLinePainter();

  /**
   * Returns the single shared instance cast to whatever type the caller expects, so a caller that
   * asks for an unrelated type gets a ClassCastException at its own assignment.
   */
  @NotNull @SuppressWarnings("unchecked")
  public static <T> T getInstance() {
    return (T) INSTANCE;
  }

  private MarkerLinePainter() {
  }

  @SuppressWarnings("unchecked")
  public void drawMarkers(Graphics2D g, ChartView<?> ui, int width, int height) {
    PlotBuilder model = ui.getModel();
    LinearScale verticalScale = ui.getVerticalScale();
    Rectangle chartArea = ui.getPlotRect();
    g.setColor(Theme.curveConfiguratorTheme.borderPair);
    // Each marker value goes through the vertical scale to become a pixel row. The line runs from
    // the plot's left edge to its last column, x + width - 1, so it stays inside the plot
    // rectangle.
    for (Double value : (List<Double>) model.getMarkerValues()) {
      int y = verticalScale.indexAt(value);
      Painting.drawHorizontalDots(g, chartArea.x, y, chartArea.x + chartArea.width - 1);
    }
  }

  @Override
  public void paint(Graphics2D g, Object component, int width, int height) {
    drawMarkers(g, (ChartView<?>) component, width, height);
  }
}
