/*
 * Lays out pairs of components in two columns meeting at the panel's horizontal middle: each first
 * component is right-aligned against the centre and each second left-aligned just after it.
 * addPair records pairs in order and adds both as children; doLayout and getPreferredSize walk
 * that same list, stacking rows top to bottom with half a scaled cell between them.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Arranges pairs of components either side of center.
 */
public final class ComponentPairPanel extends JPanel {
  private final ArrayList<ComponentPair> pairs = new ArrayList<>();

  public ComponentPairPanel() {
    // No layout manager is installed, so doLayout alone positions every child.
    super(null);
  }


  private static final class ComponentPair {
    @NotNull
    public final JComponent first;
    @NotNull
    public final JComponent second;

    public ComponentPair(@NotNull final JComponent first, @NotNull final JComponent second) {
      this.first = first;
      this.second = second;
    }
  }


  public void addPair(@NotNull final JComponent first, @NotNull final JComponent second) {
    add(first);
    add(second);
    this.pairs.add(new ComponentPair(first, second));
  }


  /**
   * Takes the label and bar of each BarListPanel row, in row order, as one pair.
   */
  public void addPairs(@NotNull final BarListPanel panel) {
    final int rows = panel.getRowCount();
    for (int i = 0; i < rows; i++) {
      this.addPair(panel.getLabel(i), panel.getBar(i));
    }
  }


  @Override
  public Dimension getPreferredSize() {
    int prefWidth = 0;
    int prefHeight = 0;
    final int count = this.pairs.size();
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        prefHeight += DpiScale.scaleToCellWidth(0.5);
      }
      final ComponentPair pair = this.pairs.get(i);
      final Dimension firstDims = pair.first.getPreferredSize();
      final Dimension secondDims = pair.second.getPreferredSize();
      // doLayout centres the columns, so each half must fit its wider side (first plus gap, or
      // second), and the widest row sets the panel width.
      prefWidth = Math.max(prefWidth, 2 * Math.max(firstDims.width + DpiScale.scaleToCellWidth(1.0), secondDims.width));
      final int rowHeight = Math.max(firstDims.height, secondDims.height);
      prefHeight += rowHeight;
    }

    return new Dimension(prefWidth, prefHeight);
  }


  @Override
  public void doLayout() {
    final int iw = this.getWidth();

    // With a width of 200 and a scaled cell width of 8, x0Right is 92 and x1Left 100; a 40-wide
    // first component gets x0 52 and width 41, and a 50-wide second gets width 51, leaving 7
    // pixels between them.
    final int x0Right = (iw / 2) - DpiScale.scaleToCellWidth(1.0);
    final int x1Left = x0Right + DpiScale.scaleToCellWidth(1.0);

    int y = 0;
    final int count = this.pairs.size();
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        y += DpiScale.scaleToCellWidth(0.5);
      }
      final ComponentPair pair = this.pairs.get(i);
      final Dimension firstDims = pair.first.getPreferredSize();
      final Dimension secondDims = pair.second.getPreferredSize();
      final int rowHeight = Math.max(firstDims.height, secondDims.height);
      // A first component wider than the left half is clamped to start at 0, its width then
      // shrinking to x0Right + 1.
      final int x0 = Math.max(x0Right - firstDims.width, 0);
      // Each component is centred vertically in its row's height, the half difference rounded by
      // Utils.roundToInt.
      final int y0 = y + Utils.roundToInt(((double)rowHeight - firstDims.height) / 2);
      final int width0 = x0Right - x0 + 1;
      pair.first.setBounds(x0, y0, width0, firstDims.height);

      final int x1 = Math.min(x1Left + secondDims.width, iw);
      final int y1 = y + Utils.roundToInt(((double)rowHeight - secondDims.height) / 2);
      final int width1 = x1 - x1Left + 1;
      pair.second.setBounds(x1Left, y1, width1, secondDims.height);

      y += rowHeight;
    }
  }
}
