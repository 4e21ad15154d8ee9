/*
 * Paints the time axis under a chart: a line across the plot width, a short mark per tick, and
 * each tick's unit text centred on it. Tick positions come from the shared TimelineView; labels
 * crowding the previous one or lying outside the clip are not drawn.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.chart.TimeTick;
import com.alvero.ui.ComponentBridge;
import com.alvero.ui.DpiScale;
import com.alvero.ui.PaintUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

public final class BottomAxis extends ComponentBridge {
  @NotNull
  private final TimelineView<?> model;

  public BottomAxis(@NotNull TimelineView<?> model) {
    this.model = model;
    PaintUtils.enableTextAntialiasing(this);
  }

  @Override
  public Dimension getPreferredSize() {
    // Only the height is set: line thickness, one text line and the scale's own preferred height;
    // width stays 0 for the layout to decide.
    var preferredSize = new Dimension();
    preferredSize.height += ThemeColors.curveConfigPalette.lineSize;
    preferredSize.height += this.getFontMetrics(ThemeColors.curveConfigPalette.font).getHeight();
    var renderLabelsSize = this.model.getScale().getPreferredSize();
    preferredSize.height += renderLabelsSize.height;
    return preferredSize;
  }

  @Override
  protected void paintComponent(Graphics g) {
    var chartConfig = this.model.getModel();
    var xScale = this.model.getXScale();
    var plotPalette = ThemeColors.curveConfigPalette;
    FontMetrics fm = this.getFontMetrics(plotPalette.font);
    var baseline = fm.getHeight();
    g.setColor(plotPalette.textFieldForeground());
    g.setFont(plotPalette.font);

    // paint line above labels
    {
      var rect = this.model.getPlotBounds();
      g.setColor(plotPalette.lineColor);
      g.fillRect(rect.x, 0, rect.width, plotPalette.lineSize);
    }

    // paint tick labels
    var clip = g.getClipBounds();
    final int cx0 = clip.x, cx1 = clip.x + clip.width - 1;

    // tx1 is the right end of the last painted label; it starts far to the left
    int tx1 = -32768, tx, t_labelGap = DpiScale.scaleToCellWidth(1.0);
    for (TimeTick tick : (List<TimeTick>) chartConfig.getTicks()) {
      tx = xScale.indexOf(tick.getValue());
      var unit = tick.getUnit();
      var tw = fm.stringWidth(unit);
      var labelX = tx - tw / 2;

      // skip labels too close to the previous one
      if (labelX - tx1 < t_labelGap)
        continue;

      // finish sequence
      if (cx1 < labelX)
        break;

      // paint tick
      g.setColor(plotPalette.lineColor);
      g.fillRect(tx, 0, 1, 5);

      // paint text
      g.setColor(plotPalette.textFieldForeground());
      // tx1 is updated before the left clip test, so labels left of the clip still block crowded
      // neighbours.
      tx1 = labelX + tw;
      if (tx1 < cx0)
        continue;
      PaintUtils.drawText(this, g, unit, -1, labelX, baseline);
    }
  }
}
