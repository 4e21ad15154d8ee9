/*
 * Lays out label and value components in rows of pairs without a layout manager: each row's left
 * component ends just before the panel's middle and its right component starts at the middle.
 * addPair and addPairsFrom add both components as children and record the pair. getPreferredSize
 * and doLayout walk the same list with the same half-unit gap between rows, so the sizes they work
 * with agree.
 */
package com.alvero.youmonitor.build;

import com.alvero.ui.Dimens;
import com.alvero.util2.MathUtils;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class PairedComponentPanel extends JPanel {

  private final ArrayList<ComponentPair> pairs = new ArrayList<>();

  public PairedComponentPanel() {
    // A null layout manager leaves all positioning to doLayout below.
    super(null);
  }

  public void addPair(final @NotNull JComponent left, final @NotNull JComponent right) {
    //---- arguments ----
    if (left == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (right == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    //---- body ----
    this.add(left);
    this.add(right);
    pairs.add(new ComponentPair(left, right));
  }

  /**
   * Adds one row per legend row, in legend order.
   */
  public void addPairsFrom(final @NotNull BarLegend legend) {
    //---- arguments ----
    if (legend == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //---- body ----
    final int rowCount = legend.getRowCount();
    for (int i = 0; i < rowCount; i++) {
      addPair(legend.getLabelComponent(i), legend.getValueComponent(i));
    }
  }

  @Override
  public Dimension getPreferredSize() {
    int w = 0;
    int y = 0;
    final int size = pairs.size();
    for (int i = 0; i < size; i++) {
      // The half-unit gap goes only between rows, never before the first one.
      if (i > 0) {
        y += Dimens.scaled(0.5);
      }
      final PairedComponentPanel.ComponentPair pair = pairs.get(i);
      final Dimension d1 = pair.left.getPreferredSize();
      final Dimension d2 = pair.right.getPreferredSize();
      // doLayout centres the columns, so each half must fit its wider side (left plus gap, or
      // right), and the panel takes the widest row.
      w = Math.max(w, 2 * Math.max(d1.width + Dimens.scaled(1.0), d2.width));
      y += Math.max(d1.height, d2.height);
    }
    return new Dimension(w, y);
  }

  @Override
  public void doLayout() {
    final int w = getWidth();
    // With a gap g = Dimens.scaled(1.0) and a width of 200, mid is 100 - g and rightX is 100,
    // leaving g pixels between the columns.
    final int mid = w / 2 - Dimens.scaled(1.0);
    final int rightX = mid + Dimens.scaled(1.0);
    int y = 0;
    final int size = pairs.size();
    for (int i = 0; i < size; i++) {
      if (i > 0) {
        y += Dimens.scaled(0.5);
      }
      final PairedComponentPanel.ComponentPair pair = pairs.get(i);
      final Dimension d1 = pair.left.getPreferredSize();
      final Dimension d2 = pair.right.getPreferredSize();
      final int h = Math.max(d1.height, d2.height);
      // left component is right-aligned to the middle, right component starts after the gap
      final int x1 = Math.max(mid - d1.width, 0);
      // Each component is centred vertically in the row height h, which is the taller of the two.
      pair.left.setBounds(x1, y + MathUtils.roundToInt(0.5 * (h - d1.height)), mid - x1 + 1, d1.height);
      // The right component's width is clipped so it does not extend past the panel's width.
      final int x2 = Math.min(rightX + d2.width, w);
      pair.right.setBounds(rightX, y + MathUtils.roundToInt(0.5 * (h - d2.height)), x2 - rightX + 1, d2.height);
      y += h;
    }
  }

  private static final class ComponentPair {

    public final @NotNull JComponent left;
    public final @NotNull JComponent right;

    public ComponentPair(final @NotNull JComponent left, final @NotNull JComponent right) {
      //---- arguments ----
      if (left == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (right == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      this.left = left;
      this.right = right;
    }
  }
}
