/*
 * Metal tree look with dotted connecting lines and expand and collapse icons that can be set per
 * tree. Both come from ComponentProperty values read from the tree, and each line hook first asks
 * areLinesSuppressed whether to skip drawing.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ComponentProperty;
import com.alvero.ui.PaintUtils;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

public final class ThemedTreeUI extends MetalTreeUI {

  public static final @NotNull ComponentProperty<Boolean> noLinesProperty =
    new ComponentProperty<Boolean>();

  public static final @NotNull ComponentProperty<Icon> expandedIconProperty =
    new ComponentProperty<Icon>();
  public static final @NotNull ComponentProperty<Icon> collapsedIconProperty =
    new ComponentProperty<Icon>();

  public static ComponentUI createUI(JComponent jc) {
    return new ThemedTreeUI();
  }

  private boolean areLinesSuppressed(@NotNull JComponent c) {
    return Boolean.FALSE == noLinesProperty.getOrCreate(c);
  }

  @Override protected void paintVerticalLine(Graphics g, JComponent c, int x, int top, int bottom) {
    if (areLinesSuppressed(c)) {
      return;
    }
    Rectangle clipBounds = g.getClipBounds();
    // The line is first cut to the visible area: top 0 and bottom 500 with a clip from y 100 that
    // is 50 high give 100 to 150, and a line wholly outside the clip draws nothing.
    top = Math.max(top, clipBounds.y);
    bottom = Math.min(bottom, clipBounds.y + clipBounds.height);

    if (top < bottom) {
      PaintUtils.drawDottedVertical(g, x, top, bottom);
    }
  }

  @Override protected void paintHorizontalLine(Graphics g, JComponent c, int y, int left, int right) {
    if (areLinesSuppressed(c)) {
      return;
    }

    PaintUtils.drawDottedHorizontal(g, left, y, right);
  }

  @Override public Icon getCollapsedIcon() {
    Icon icon = collapsedIconProperty.getOrCreate(tree);
    // A null property value falls back to the Metal icon; getExpandedIcon follows the same rule.
    return icon != null ? icon : super.getCollapsedIcon();
  }

  @Override public Icon getExpandedIcon() {
    Icon icon = expandedIconProperty.getOrCreate(tree);
    return icon != null ? icon : super.getExpandedIcon();
  }

}
