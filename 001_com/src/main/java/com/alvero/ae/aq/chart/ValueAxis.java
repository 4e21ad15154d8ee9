/*
 * Swing component that draws a vertical value scale for a TimelinePanel canvas from a Series
 * model. Each series change and each UI update rebuilds the tick list: major ticks get a formatted
 * label and its measured width, and minor ticks get none. The preferred width is computed lazily
 * from the widest label and cached in the sizer until the ticks or the border change. When the
 * width actually changes, the axis revalidates and tells the owner panel. Painting places ticks at
 * the series' positions, mapped from canvas rows into this component's coordinates.
 */
package com.alvero.ae.aq.chart;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.LazyValue;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.PaintUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public final class ValueAxis extends JComponent {

  /**
   * Length of a major tick mark; the preferred width reserves this much to the right of the
   * labels, matching the literal 5 used for major ticks in paintComponent.
   */
  private static final int AXIS_TO_LABEL_GAP = 5;

  @NotNull private List<? extends Tick> ticks = List.of();

  @NotNull private final Series model;

  @NotNull private final TimelinePanel<?> owner;

  private final int labelGap;

  @NotNull private final ValueAxis.AxisSizer sizer = new AxisSizer();

  public ValueAxis(@NotNull Series series, @NotNull TimelinePanel<?> chartPanel) {
    if (series == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (chartPanel == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    model = series;
    owner = chartPanel;
    series.addListener(new Series.SeriesListener() {
      public void onSeriesChanged(@NotNull Series eventSource) {
        if (eventSource == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        refreshTicks();
      }
    });

    setOpaque(true);
    PaintUtils.enableTextAntialiasing(this);
    // Assigned before updateUI, because updateUI computes the preferred size, which reads
    // labelGap.
    labelGap = DpiScale.scaleToCellWidth(0.25);
    updateUI();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    refreshTicks();
  }

  public void setTicks(@NotNull List<? extends Tick> newTicks) {
    if (newTicks == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The old size must be read before reset; otherwise the comparison below would only see the
    // freshly computed value.
    Dimension oldSize = (Dimension) sizer.get();
    sizer.reset();
    ticks = newTicks;
    // Only a width change triggers revalidation and the owner's fireChanged; repaint runs in every
    // case because labels can change while the width stays the same.
    if (!Objects.equals(oldSize, (Dimension) sizer.get())) {
      revalidate();
      owner.fireChanged();
    }
    repaint();
  }

  private @NotNull String formatValue(long l) {
    var result = TimeLabels.formatValue(l, model.getUnit());
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  private void refreshTicks() {
    FontMetrics fontMetrics = getFontMetrics(ThemeColors.curveConfigPalette.font);
    Series series = model;
    var count = series.getTickCount();
    ArrayList<Tick> list = new ArrayList(count);
    for (int index = 0; index < count; ++index) {
      long value = Utils.roundToLong(series.tickValue(index));
      Tick tick;
      boolean major = series.isMajor(index);
      String text = null;
      // Minor ticks keep text null and width -1; the sizer starts its maximum from 0, so -1 never
      // widens the axis.
      int textWidth = -1;
      if (major) {
        // Zero is written as a literal instead of going through the unit formatter.
        text = value == 0L ? ("0") : formatValue(value);
        textWidth = fontMetrics.stringWidth(text);
      }
      tick = new Tick(major, text, textWidth);
      list.add(tick);
    }
    setTicks(list);
  }

  /**
   * Tick positions are canvas rows, so they are converted into this component's coordinate space
   * before drawing.
   */
  private int toScreenY(int y) {return SwingUtilities.convertPoint(owner.getCanvas(), 0, y, this).y;}

  @Override
  protected void paintComponent(Graphics graphics) {
    Graphics2D g2 = (Graphics2D) graphics;
    ThemeColors.CurveConfigPalette palette = ThemeColors.curveConfigPalette;
    Rectangle clip = g2.getClipBounds();
    g2.setColor(palette.panelBackground());
    g2.fillRect(clip.x, clip.y, clip.width, clip.height);
    Series series = model;
    int size = ticks.size();
    // Fails if the series tick count changed without a rebuild, since setTickCount sends no
    // notification.
    Preconditions2.requireEqual(series.getTickCount(), size);
    if (size == 0) return;
    g2.setColor(palette.axisColor);
    g2.setFont(palette.font);
    Insets insets = getInsets();
    int x = getWidth() - insets.right - 1;
    // The line runs from just below tick 0 at the bottom up to the last tick at the top, along the
    // rightmost column inside the insets.
    g2.drawLine(x, toScreenY(series.tickPosition(0) + 1), x, toScreenY(series.tickPosition(size - 1)));
    for (int index = 0; index < size; ++index) {
      Tick tick = ticks.get(index);
      int y = toScreenY(series.tickPosition(index));
      // Tick 0 is shifted down one pixel to line up with the start of the axis line.
      if (index == 0) y += 1;
      g2.setColor(palette.tickColor);
      if (tick.major) g2.drawLine(x - 5, y, x - 1, y);
      else g2.drawLine(x - 2, y, x - 1, y);
      if (tick.major) {
        String text = tick.text;
        if (text != null) {
          int lineHeight = palette.getLineHeight();
          int height = getHeight();
          // Adding half a line height puts the baseline roughly centred on the tick, and the clamp
          // keeps the text between one line from the top and the last row. Example: lineHeight 16
          // and y 0 give 8, which is raised to 16.
          int textY = Math.max(Math.min(y + Utils.roundToInt(lineHeight / 2.0), height - 1), lineHeight);
          g2.setColor(palette.textFieldForeground());
          // Labels are right-aligned so each ends labelGap pixels left of the major tick mark.
          PaintUtils.drawText(this, g2, text, -1, x - 5 - labelGap - tick.textWidth, textY);
        }
      }
    }
  }

  @Override
  public final Dimension getPreferredSize() {
    // Height covers only the vertical insets, so the layout decides the axis height.
    return (Dimension) sizer.get();
  }

  @Override
  public void setBorder(Border border) {
    // Insets feed into the computed width, so the cache is cleared and the next size request uses
    // the new border.
    sizer.reset();
    super.setBorder(border);
  }

  /**
   * One tick as prepared by refreshTicks; minor ticks carry null text and a textWidth of -1.
   */
  public static final class Tick {

    public final boolean major;

    public final @Nullable2 String text;

    public final int textWidth;

    public Tick(boolean major, @Nullable2 String text, int textWidth) {
      this.major = major;
      this.text = text;
      this.textWidth = textWidth;
    }

  }

  private final class AxisSizer extends LazyValue {

    private AxisSizer() {}

    protected @NotNull Dimension computeSize() {
      ThemeColors.CurveConfigPalette palette = ThemeColors.curveConfigPalette;
      int width = 0;
      int count = ticks.size();
      for (int i = 0; i < count; ++i) {
        width = Math.max(width, ticks.get(i).textWidth);
      }
      width += labelGap;
      // Example: a widest label of 30, labelGap 4 and no insets give a width of 39.
      Dimension size = new Dimension(width + AXIS_TO_LABEL_GAP, 0);
      Insets insets = getInsets();
      size.width += insets.left + insets.right;
      size.height += insets.top + insets.bottom;
      if (size == null) throw new IllegalStateException("Method must not return null");
      return size;
    }

    @Override
    protected @NotNull Object create() {
      var result = computeSize();
      if (result == null) throw new IllegalStateException("Method must not return null");
      return result;
    }
  }

}
