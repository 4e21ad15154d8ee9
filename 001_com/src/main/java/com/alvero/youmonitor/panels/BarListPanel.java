package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;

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

/**
 * Lays out rows of a label, a proportional bar and a value text in a two-column grid. Rows are
 * only ever appended, never removed, so labels and rows stay aligned by index.
 */
public final class BarListPanel {
  private final int maxBars;
  @NotNull private final ArrayList<JComponent> labels = new ArrayList<JComponent>();
  @NotNull private final ArrayList<BarRow> rows = new ArrayList<BarRow>();
  private long fixedMax;
  private int labelWidth, barHeight;
  @Nullable private Font font;

  /**
   * Creates a new BarListPanel that accepts at most maxBars rows; further rows are rejected.
   */
  public BarListPanel(int maxBars) {
    this.maxBars = maxBars;
    setLabelWidth(DpiScale.scaleToCellWidth(15));
    setBarHeight(DpiScale.scaleToCellWidth(1.5));
  }

  /**
   * Creates the panel to be rendered in an UI window.
   */
  @NotNull
  public final JComponent createPanel() {
    int rows = this.rows.size();
    // addRow always appends to both lists together, so a mismatch here means the two lists went
    // out of step.
    Preconditions2.requireEqual(rows, labels.size());
    JPanel out = new JPanel(new GridBagLayout());
    for (int row = 0; row < rows; row++) {
      // The first row gets no top inset so the grid starts flush; each later row is spaced half a
      // cell below the one above.
      int rowGap = row == 0 ? 0 : DpiScale.scaleToCellWidth(0.5);
      out.add(labels.get(row), new GridConstraints(0, row, 1, 1, 0, 0, Anchor.EAST, Fill.NONE, new Insets(rowGap, 0, 0, DpiScale.scaleToCellWidth(1.0))));
      // Only the bar column has horizontal weight, so extra width goes to the bars while the
      // labels keep their preferred width.
      out.add(this.rows.get(row), new GridConstraints(1, row, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(rowGap, 0, 0, 0)));
    }
    return out;
  }

  @Nullable
  public final Font getFont() {
    return font;
  }

  public final void setFont(@Nullable Font f) {
    font = f;
    applyFont();
  }

  /**
   * A null font leaves the current fonts untouched; setting null does not undo a font already
   * applied.
   */
  private void applyFont() {
    if (font == null)
      return;
    for (JComponent label : labels) {
      label.setFont(font);
    }
    for (BarRow row : rows) {
      row.textLabel.setFont(font);
    }
  }

  /**
   * Sets the minimum width reserved for the bar in each row.
   */
  public final void setLabelWidth(int width) {
    this.labelWidth = width;
  }

  public int getBarHeight() {
    return barHeight;
  }

  /**
   * Sets the height of the bars for each row.
   */
  public final void setBarHeight(int height) {
    this.barHeight = Preconditions2.requirePositive(height);
  }

  /**
   * A positive fixed maximum takes priority. Otherwise the largest row value is used, which is 0
   * when there are no rows or every value is zero or negative.
   */
  private long computeMaxValue() {
    if (fixedMax > 0) {
      return fixedMax;
    }
    long max = 0;
    for (BarRow row : rows) {
      max = Math.max(max, row.value);
    }
    return max;
  }

  /**
   * Sets the fixed upper limit of the chart values. The panel uses the fixed maximum value set by
   * this method, unless this method is called again with a negative parameter (or with 0), in which
   * case the maximum is again computed from the rows.
   */
  public void setFixedMax(long fixedMax) {
    this.fixedMax = fixedMax;
  }

  public final int getRowCount() {
    return rows.size();
  }

  @NotNull
  public final JComponent getBar(int index) {
    return rows.get(index);
  }

  @NotNull
  public final JComponent getLabel(int index) {
    return labels.get(index);
  }

  /**
   * Adds a row to the panel. The first argument will appear left of the bar, and the last will
   * appear to the right of it.
   *
   * @return false if the limit is reached (maxBars), true otherwise.
   */
  public final boolean addRow(@NotNull String labelText, @NotNull Color barColor, long value, @NotNull String valueText) {
    return addRow(labelText, barColor, value, new JLabel(valueText));
  }

  /**
   * Adds a row to the panel. The first argument will appear left of the bar, and the last will
   * appear to the right of it.
   *
   * @return false if the limit is reached (maxBars), true otherwise.
   */
  public final boolean addRow(@NotNull String labelText, @NotNull Color barColor, long value, @NotNull JComponent textLabel) {
    return addRow(new JLabel(labelText), barColor, value, textLabel);
  }

  /**
   * Adds a row to the panel. The first argument will appear left of the bar, and the last will
   * appear to the right of it.
   *
   * @return false if the limit is reached (maxBars), true otherwise.
   */
  public final boolean addRow(@NotNull JComponent label, @NotNull Color barColor, long value, @NotNull JComponent textLabel) {
    // Once maxBars rows exist, further rows are dropped and false is returned; with maxBars of 0
    // or less, every row is rejected.
    if (rows.size() >= maxBars) {
      return false;
    }
    BarRow row = new BarRow(barColor, value, textLabel);
    // applyFont only reaches rows that existed when the font was set, so later rows get it here.
    if (font != null) {
      label.setFont(font);
      row.textLabel.setFont(font);
    }
    labels.add(label);
    rows.add(row);
    return true;
  }

  private final class BarRow extends JComponent {
    private final int gap = DpiScale.scaleToCellWidth(0.5);
    public final long value;
    @NotNull public final JComponent barFill;
    @NotNull public final JComponent textLabel;

    private BarRow(@NotNull final Color barColor, long value, @NotNull JComponent textLabel) {
      this.value = value;
      barFill = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
          g.setColor(barColor);
          g.fillRect(0, 0, getWidth(), getHeight());
        }
      };
      add(barFill);
      this.textLabel = textLabel;
      add(this.textLabel);
    }

    /**
     * Uses the widest value text of all rows, so every row reserves the same text space and equal
     * ratios give equal bar lengths.
     */
    private int maxLabelWidth() {
      int out = 0;
      for (BarRow row : rows) {
        out = Math.max(out, row.textLabel.getPreferredSize().width);
      }
      return out;
    }

    @Override
    public Dimension getMinimumSize() {
      Dimension labelSize = textLabel.getPreferredSize();
      int width = labelWidth + gap + labelSize.width;
      int height = Math.max(barHeight, labelSize.height);
      return new Dimension(width, height);
    }

    @Override
    public Dimension getPreferredSize() {
      return getMinimumSize();
    }

    /**
     * Returns the value of this row relative to the maximum value of the chart.
     */
    private double getRatio() {
      long max = computeMaxValue();
      // A non-positive maximum gives ratio 0 instead of dividing by zero. Example: value 30 with
      // max 120 gives 0.25.
      return max > 0 ? value / (double) max : 0;
    }

    @Override
    public void doLayout() {
      int barMaxWidth = getWidth();
      int rowHeight = getHeight();
      int labelMaxWidth = this.maxLabelWidth();
      // Example: row width 310, widest text 80 and gap 10 leave 220 pixels; a ratio of 0.25 then
      // gives a 55-pixel bar.
      int barSpace = barMaxWidth - labelMaxWidth - gap;
      int barWidth = barSpace > 0 ? Utils.roundToInt(barSpace * getRatio()) : 0;
      barWidth = Math.max(barWidth, 1);   // Always display at least 1 pixel worth of bar.
      // Centers the bar vertically when the row is taller than barHeight, for example because of a
      // tall text label.
      int barY = Utils.roundToInt((rowHeight - barHeight) / 2.0);
      barFill.setBounds(0, barY, barWidth, barHeight);
      Dimension textSize = textLabel.getPreferredSize();
      int textX = barWidth + gap;
      int textY = Utils.roundToInt((rowHeight - textSize.height) / 2.0);  // Vertically center the text.
      // Cuts the text width to the space left to the right of the bar and gap.
      int textWidth = Math.min(textSize.width, barMaxWidth - textX);
      textLabel.setBounds(textX, textY, textWidth, textSize.height);
    }
  }
}
