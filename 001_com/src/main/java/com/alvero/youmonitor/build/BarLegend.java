/*
 * Builds a legend of horizontal bars with one row per entry: a text or custom label, a coloured
 * swatch whose length is proportional to the entry's value, and a value component after it. addRow
 * fills two parallel lists, labels and rows, until maxRows is reached. createPanel places the
 * entries present at call time into a two-column grid. Every row reads the legend's shared state
 * (rowHeight, indent, font, maxValue and the other rows) at layout time, so all bars share one
 * scale and leave the same space for value labels.
 */
package com.alvero.youmonitor.build;

import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BarLegend {
  /**
   * addRow refuses further entries once this many rows exist; existing rows are never replaced.
   */
  private final int maxRows;
  @NotNull
  private final ArrayList<JComponent> labels = new ArrayList<JComponent>();
  @NotNull
  private final ArrayList<BarRow> rows = new ArrayList<BarRow>();
  /**
   * Zero or negative means the scale comes from the largest row value instead.
   */
  private long maxValue;
  /**
   * Only widens each row's minimum size; the swatch itself is always drawn from x = 0.
   */
  private int indent;
  private int rowHeight;
  @Nullable
  private Font font;

  public BarLegend(int maxRows) {
    this.maxRows = maxRows;
    setIndent(Dimens.scaled(15.0));
    setRowHeight(Dimens.scaled(1.5));
  }

  @NotNull
  public final JComponent createPanel() {
    int count = rows.size();
    if (count != labels.size()) {
      Checks.fail();
    }

    JPanel panel = new JPanel(new GridBagLayout());
    for(int i = 0; i < count; i ++) {
      // The first row sits flush at the top, and each later row is spaced half a scaled unit below
      // the previous one.
      int topInset = i == 0 ? 0 : Dimens.scaled(0.5);
      panel.add(labels.get(i),
        new GridConstraints(0, i, 1, 1, 0.0, 0.0, Position.EAST, Fill.NONE, new Insets(
          topInset, 0, 0, Dimens.scaled(1.0))));
      // Weight 1.0 with horizontal fill lets the bar column take all extra width, which doLayout
      // then divides between bar and value label.
      panel.add(rows.get(i),
        new GridConstraints(1, i, 1, 1, 1.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(
          topInset, 0, 0, 0)));
    }

    return panel;
  }

  @Nullable
  public final Font getFont() {
    return font;
  }

  public final void setFont(@Nullable Font font) {
    this.font = font;
    applyFont();
  }

  private void applyFont() {
    // With no font set, components keep whatever font they already have.
    if (font == null) {
      return;
    }

    for (JComponent label : labels) {
      label.setFont(font);
    }
    for (BarRow row : rows) {
      row.valueLabel.setFont(font);
    }
  }

  public final void setIndent(int indent) {
    this.indent = indent;
  }

  public int getRowHeight() {
    return rowHeight;
  }

  public final void setRowHeight(int rowHeight) {
    // rowHeight is both the swatch height and the minimum row height, so it must be positive.
    if (rowHeight <= 0) {
      Checks.fail();
    }

    this.rowHeight = rowHeight;
  }

  // The explicitly set maximum if positive, otherwise the largest row value
  private long computeMaxValue() {
    if (maxValue > 0) {
      return maxValue;
    }

    long max = 0;
    for (BarRow row : rows) {
      max = Math.max(max, row.value);
    }
    return max;
  }

  public void setMaxValue(long maxValue) {
    this.maxValue = maxValue;
  }

  public final int getRowCount() {
    return rows.size();
  }

  @NotNull
  public final JComponent getValueComponent(int index) {
    JComponent row = rows.get(index);
    return row;
  }

  @NotNull
  public final JComponent getLabelComponent(int index) {
    return labels.get(index);
  }

  public final boolean addRow(@NotNull String label, @NotNull Color color, long value, @NotNull JComponent valueComponent) {
    return addRow(new JLabel(label), color, value, valueComponent);
  }

  public final boolean addRow(@NotNull JComponent label, @NotNull Color color, long value, @NotNull JComponent valueComponent) {
    if (rows.size() >= maxRows) {
      return false;
    }

    BarRow row = new BarRow(color, value, valueComponent);
    // A row added before setFont keeps its default font until setFont reaches it through
    // applyFont.
    if (font != null) {
      label.setFont(font);
      row.valueLabel.setFont(font);
    }
    labels.add(label);
    rows.add(row);
    return true;
  }

  public final boolean addRow(@NotNull String label, @NotNull Color color, long value, @NotNull String valueText) {
    return addRow(label, color, value, new JLabel(valueText));
  }

  private final class BarRow extends JComponent {
    private final int gap = Dimens.scaled(0.5);
    public final long value;
    @NotNull
    public final JComponent swatch;
    @NotNull
    public final JComponent valueLabel;

    private BarRow(@NotNull final Color color, long value, @NotNull JComponent valueLabel) {
      super( );
      this.value = value;

      swatch = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
          g.setColor(color);
          g.fillRect(0, 0, getWidth(), getHeight());
        }
      };
      add(swatch);

      this.valueLabel = valueLabel;
      add(this.valueLabel);
    }

    /**
     * Scans every row of the enclosing legend, so each row reserves room for the widest value
     * label, not just its own.
     */
    private int maxLabelWidth() {
      int w = 0;
      for (BarRow row : rows) {
        w = Math.max(w, row.valueLabel.getPreferredSize().width);
      }
      return w;
    }

    @Override
    public Dimension getMinimumSize() {
      Dimension labelMinSize = valueLabel.getPreferredSize();
      // Room for the indent, the gap and this row's own value label, with the bar allowed to
      // shrink to nothing.
      int width = indent + gap + labelMinSize.width;
      int height = Math.max(rowHeight, labelMinSize.height);
      return new Dimension(width, height);
    }

    @Override
    public Dimension getPreferredSize() {
      return getMinimumSize();
    }

    private double proportion() {
      long max = computeMaxValue();
      // For example, a value of 30 against a maximum of 60 gives 0.5; when the maximum is 0, every
      // bar gets proportion 0.
      return max > 0 ? value /(double) max : 0;
    }

    @Override
    public void doLayout() {
      int w = getWidth();
      int h = getHeight();
      // Bar length is proportional to the value; the widest value label always fits
      int maxBarWidth = w - maxLabelWidth() - gap;
      // Example: width 200, widest label 40 and gap 5 give maxBarWidth 155; a proportion of 0.4
      // gives a bar of 62 and puts the label at x = 67.
      int barWidth = 0;
      if (maxBarWidth > 0) {
        barWidth = MathUtils.roundToInt(maxBarWidth *proportion());
      }

      // A one-pixel minimum keeps the colour visible for zero values or very narrow rows.
      barWidth = Math.max(barWidth, 1);
      // Centers the swatch vertically when the row is taller than rowHeight, for example because
      // of a tall value label.
      int y = MathUtils.roundToInt((h-rowHeight)/2.0);
      swatch.setBounds(0, y, barWidth, rowHeight);

      Dimension labelMinSize = valueLabel.getPreferredSize();
      int x = barWidth+gap;
      y = MathUtils.roundToInt(( h-labelMinSize.height ) / 2.0);
      // The label is clipped to the space left after the bar rather than overflowing the row.
      valueLabel.setBounds(x, y, Math.min(labelMinSize.width, w - x), labelMinSize.height);
    }
  }
}
