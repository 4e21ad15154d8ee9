/*
 * Paints y-axis tick labels right-aligned against the component's right edge and sizes the
 * component to fit the widest one. measureLabels and paintComponent read the same label list and
 * palette font. paintComponent places each label vertically through the view's y scale.
 */
package com.alvero.ae.chart;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.chart.TimeTick;
import com.alvero.annotations.NotNull;
import com.alvero.ui.ComponentBridge;
import com.alvero.ui.PaintUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public final class LeftAxis extends ComponentBridge {
  @NotNull private final TimelineView<?> model;

  public LeftAxis(@NotNull TimelineView<?> model) {
    super();
    this.model = model;
    PaintUtils.enableTextAntialiasing(this);
  }

  public @NotNull Dimension measure(@NotNull ChartConfig<?> cc) { return measureLabels(cc); }

  /**
   * Width is the widest label unit plus the palette's left and right padding plus 3 pixels, the
   * same gap paintComponent leaves at the right edge. Height is 0, so the layout decides it, and
   * with no labels the width is also 0.
   */
  public @NotNull Dimension measureLabels(@NotNull ChartConfig<?> cc) {
    FontMetrics fm = getFontMetrics(ThemeColors.curveConfigPalette.font);
    int w = 0;
    int extra = ThemeColors.curveConfigPalette.padding.left + ThemeColors.curveConfigPalette.padding.right;
    extra += 3;
    for (TimeTick label : cc.getLabels()) {
      w = Math.max(w, fm.stringWidth(label.getUnit()) + extra);
    }
    return new Dimension(w, 0);
  }

  @Override
  public Dimension getPreferredSize() {
    return measureLabels(model.getModel());
  }

  @Override
  protected void paintComponent(Graphics g) {
    RestoringGraphics2D g2 = new RestoringGraphics2D(g);
    final TimelineView<?> m = model;
    ChartConfig<?> chartConfig = m.getModel();
    ScaleMapping yScale = m.getYScale();

    FontMetrics fm = getFontMetrics(ThemeColors.curveConfigPalette.font);
    // Shifts the baseline so the text sits roughly centred on the tick: with ascent 12 and height
    // 15 this gives 6 - 15 + 12 = 3, added to the tick's pixel y.
    int textBaseline = (fm.getAscent() / 2) - fm.getHeight() + fm.getAscent();
    int unitX = getWidth();

    g2.setFont(ThemeColors.curveConfigPalette.font);
    g2.setColor(ThemeColors.curveConfigPalette.textFieldForeground());
    g2.enableAntialiasing();

    for (TimeTick label : chartConfig.getLabels()) {
      // Right-aligns each label 3 pixels inside the right edge, matching the extra width reserved
      // in measureLabels.
      int x = unitX - fm.stringWidth(label.getUnit()) - 3;
      int y = yScale.indexOf(label.getValue()) + textBaseline;
      PaintUtils.drawText(this, g2, label.getUnit(), -1, x, y);
    }
  }
}
