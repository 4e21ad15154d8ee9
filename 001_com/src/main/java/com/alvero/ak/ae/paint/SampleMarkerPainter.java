/*
 * Marks the currently selected sample on a ChartView. Each annotation in the chart model gets
 * either a horizontal bar for range-style series or a small gradient dot for other series.
 * Painting goes through paint, which casts the component to ChartView and calls drawSamples. All
 * drawing happens on a wrapped, antialiased graphics context that is closed when drawing ends.
 */
package com.alvero.ak.ae.paint;

import com.alvero.chart.ChartView;
import com.alvero.chart.LinearScale;
import com.alvero.chart.PlotBuilder;
import com.alvero.chart.SampleCursor;
import com.alvero.chart.Series;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.samples.SampleCollection;
import com.alvero.util2.MathUtils;

import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class SampleMarkerPainter<SampleType> implements Painter {
  @NotNull private static final SampleMarkerPainter<?> INSTANCE = new SampleMarkerPainter<>();

  @NotNull @SuppressWarnings("unchecked")
  public static <T> T getInstance() {
    return (T) INSTANCE;
  }

  private SampleMarkerPainter() {
  }

  @SuppressWarnings("unchecked")
  public void drawSamples(Graphics2D g, ChartView<SampleType> chartView, int width, int height) {
    PlotBuilder model = chartView.getModel();
    List<PlotBuilder.Annotation> annotations = model.getAnnotations();
    SampleCursor sampleFilter = model.getSampleFilter();
    // Without annotations there is nothing to mark, and without a sample cursor there is no
    // selected position, so nothing is drawn.
    if (annotations.isEmpty() || sampleFilter == null) {
      return;
    }
    
    try (GraphicsContext gg = GraphicsContext.wrap(g)) {
      gg.enableAntialiasing();
      LinearScale horizontalScale = chartView.getHorizontalScale();
      LinearScale verticalScale = chartView.getVerticalScale();
      SampleCollection samples = sampleFilter.getCollection();
      // Every marker shares this x position, taken from the selected sample's uptime timestamp
      // through the horizontal scale.
      int selectedX = horizontalScale.indexAt(sampleFilter.getUptimeTs());
      Theme.ThemePalette theme = Theme.curveConfiguratorTheme;
      for (PlotBuilder.Annotation annotation : annotations) {
        int y = verticalScale.indexAt(annotation.getValue());
        Series series = annotation.getSource();
        if (series.style.isRange()) {
          // bar from the end of the previous sample up to the selected one
          if (sampleFilter.getIndex() > 0) {
            int x1 = horizontalScale.indexAt(samples.getEndTime(sampleFilter.getIndex() - 1));
            // The background rectangle is one pixel larger than the coloured bar on every side,
            // which leaves a one-pixel outline. With x1 = 10, selectedX = 20 and line width 2, the
            // background covers x 9 to 21 and y - 2 to y + 3, and the bar covers x 10 to 20 and y
            // - 1 to y + 2.
            gg.setColor(theme.getPanelBackgroundBase());
            gg.fillRect(x1 - 1, y - 2, selectedX - x1 + 3, (int)series.getLineWidth() + 4);
            gg.setColor(series.getPrimaryColors());
            gg.fillRect(x1, y - 1, selectedX - x1 + 1, (int)series.getLineWidth() + 2);
          }
          else {
            // At index 0 there is no previous sample to start the bar from, so no bar is drawn and
            // the case is only reported.
            MathUtils.reportUnexpected();
          }
        }
        else {
          gg.setColor(theme.getPanelBackgroundBase());
          int d = 9;
          // A 9-pixel circle is centred on the selected x and the annotation's y, and the halved
          // diameter is rounded to whole pixels.
          int x = MathUtils.round(selectedX - d / 2.0);
          int top = MathUtils.round(y - d / 2.0);
          gg.fillOval(x, top, d, d);
          // The gradient runs from the top of the chart to its full height, so a dot's colour
          // depends on how high it sits. The inner 7-pixel oval leaves a one-pixel ring of
          // background colour around it.
          gg.setPaint(new GradientPaint(0, 0, series.getSecondaryColors(),
                                      0, chartView.getHeight(), series.getPrimaryColors()));
          gg.fillOval(x + 1, top + 1, d - 2, d - 2);
        }
      }
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void paint(Graphics2D g, Object component, int width, int height) {
    drawSamples(g, (ChartView<SampleType>) component, width, height);
  }
}
