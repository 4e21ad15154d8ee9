/*
 * Draws each chart marker's label as a rounded tooltip-colored box at the right edge of the view's
 * left area, vertically centered on the marker's value. Drawing needs both at least one marker and
 * a window; otherwise it returns early. The shared instance holds no state.
 */
package com.alvero.ae.aj.painters;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.chart.ChartConfig;
import com.alvero.ae.chart.SampleRef;
import com.alvero.ae.chart.ScaleMapping;
import com.alvero.ae.chart.TimelineView;
import com.alvero.ui.PaintUtils;
import com.alvero.annotations.NotNull;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Painter;

public final class LabelPainter<SampleType> implements Painter {
  @NotNull
  private static final LabelPainter<?> INSTANCE = new LabelPainter<>();

  @NotNull
  public static <T> T getInstance() {
    return (T)INSTANCE;
  }

  public static <T> T create() { return getInstance(); }

  private LabelPainter() {
  }

  public void drawLabels(Graphics2D g, TimelineView<SampleType> m, int width, int height) {
    ChartConfig cfg = m.getModel();
    List<ChartConfig.Tick> labels = cfg.getMarkers();
    if (labels.isEmpty()) return;
    SampleRef refLine = cfg.getWindow();
    if (refLine == null) return;

    ThemeColors.CurveConfigPalette colors = ThemeColors.curveConfigPalette;
    FontMetrics fm = m.getFontMetrics(colors.font);
    int h = m.getHeight();
    ScaleMapping yAxis = m.getYScale();

    // Cell height is the font height plus the top and bottom label insets.
    int cellH = colors.labelInsets.top + colors.labelInsets.bottom + fm.getHeight();

    Rectangle area = m.getLeftAreaBounds();

    try (RestoringGraphics2D g2 = new RestoringGraphics2D(g)) {
      g2.setFont(colors.font);
      g2.enableAntialiasing();

      // Caption
      for (ChartConfig.Tick label : labels) {
        String s = label.getLabel();
        int w = fm.stringWidth(s);
        int cellW = colors.labelInsets.left + w + colors.labelInsets.right;
        // The box is right-aligned in the left area, but never starts left of x=0 when the label
        // is wider than the area.
        int x = Math.max(0, area.x + area.width - cellW);
        Graphics2D g22 = g;
        g2.setColor(ThemeColors.ToolTipDefaults.toolTipBackground);
        // The box is centered on the value's row and clamped into the view. With h=100 and
        // cellH=20, a row of 5 gives -5 and is raised to 0; a row of 98 gives 88 and is lowered to
        // 80.
        int y = Math.min(Math.max(0, yAxis.indexOf(label.getValue()) - cellH / 2), h - cellH);
        g22.fillRoundRect(x, y, cellW, cellH, 5, 5);
        g2.setColor(ThemeColors.ToolTipDefaults.toolTipForeground);
        // The text is centered in the cell, with the baseline at the cell's vertical center offset
        // by the ascent.
        PaintUtils.drawText(m, g2, s, -1, x + (cellW - w) / 2, y + (cellH - fm.getHeight()) / 2 + fm.getAscent());
      }
    }
  }

  @Override
  public void paint(Graphics2D g, Object c, int width, int height) {
    drawLabels(g, (TimelineView<SampleType>)c, width, height);
  }
}
