/*
 * Draws a reference marker for the chart's window: a vertical line at the window's uptime
 * timestamp across the plot. It also draws one horizontal line per series at that series' value at
 * the window's sample index. The single shared instance holds no state.
 */
package com.alvero.ae.aj.painters;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.chart.ChartConfig;
import com.alvero.ae.chart.SampleRef;
import com.alvero.ae.chart.ScaleMapping;
import com.alvero.ae.chart.SeriesBuilder;
import com.alvero.ae.chart.TimelineView;
import com.alvero.ae.counter.Axis;
import com.alvero.annotations.NotNull;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Painter;

public final class ChartPainter<SampleType> implements Painter {
  @NotNull
  private static final ChartPainter<?> INSTANCE = new ChartPainter<>();

  @NotNull
  public static <T> T getInstance() {
    return (T)INSTANCE;
  }

  public static <T> T create() { return getInstance(); }

  private ChartPainter() {
  }

  public void drawUptime(Graphics2D g, TimelineView<SampleType> m, int width, int height) {
    ChartConfig cfg = m.getModel();
    SampleRef refLine = cfg.getWindow();
    // Without a window nothing is drawn.
    if (refLine == null) return;

    int x = m.getXScale().indexOf(refLine.getUptimeTs());
    Rectangle area = m.getPlotBounds();
    try (RestoringGraphics2D g2 = RestoringGraphics2D.wrap(g)) {
      g2.setColor(ThemeColors.curveConfigPalette.referenceLineColor);
      g2.setStroke(ThemeColors.curveConfigPalette.lineStroke);

      g2.drawLine(x, area.y, x, area.y + area.height - 1);

      Axis<SampleType> dataSet = refLine.getSamples();
      ScaleMapping yAxis = m.getYScale();

      int rightX = area.x + area.width - 1;
      // Each line spans the full plot width, from the left column to the right one.
      for (SeriesBuilder<SampleType> col : (List<SeriesBuilder<SampleType>>)cfg.getSeries()) {
        int y = yAxis.indexOf(col.getValueFunction().get(dataSet, refLine.getIndex()));
        g2.drawLine(area.x, y, rightX, y);
      }
    }
  }

  @Override
  public void paint(Graphics2D g, Object c, int width, int height) {
    TimelineView<SampleType> m = (TimelineView<SampleType>)c;
    drawUptime(g, m, width, height);
  }
}
