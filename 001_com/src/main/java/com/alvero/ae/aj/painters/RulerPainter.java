/*
 * Shades the chart's selected range over the plot, clipped to the plot bounds: a line for a single
 * point, or a filled band otherwise.
 */
package com.alvero.ae.aj.painters;

import com.alvero.ae.chart.ChartConfig;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.ScaleMapping;
import com.alvero.ae.chart.TimelineView;
import com.alvero.annotations.NotNull;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

public final class RulerPainter<SampleType> implements Painter {
  @NotNull
  private static final RulerPainter<?> INSTANCE = new RulerPainter<>();

  @NotNull
  public static <T> T getInstance() {
    return (T)INSTANCE;
  }

  public static <T> T create() { return getInstance(); }

  private RulerPainter() {
  }

  public void drawRange(Graphics2D g, TimelineView<SampleType> m, int width, int height) {
    ChartConfig cfg = m.getModel();
    Interval range = cfg.getRange();
    if (range.isEmpty()) return;

    Rectangle area = m.getPlotBounds();
    // A copy carries the clip and is disposed in finally, so the caller's Graphics keeps its own
    // clip.
    g = (Graphics2D)g.create();
    g.clip(area);
    try {
      ScaleMapping xax = m.getXScale();
      int x1 = xax.indexOf(range.getMin());
      if (range.isPoint()) {
        GraphicsHelper.drawLine(g, x1, area.y, area.height);
      } else {
        int x2 = xax.indexOf(range.getMax());
        // The width includes both end columns: x1=10 and x2=20 give 11.
        GraphicsHelper.drawRect(g, x1, area.y, x2 - x1 + 1, area.height);
      }
    } finally {
      g.dispose();
    }
  }

  @Override
  public void paint(Graphics2D g, Object c, int width, int height) {
    drawRange(g, (TimelineView<SampleType>)c, width, height);
  }
}
