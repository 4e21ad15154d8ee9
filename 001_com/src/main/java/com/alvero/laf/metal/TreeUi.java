/*
 * Metal tree UI whose connecting lines and expand/collapse icons can be set per tree through three
 * shared static pools: lines are drawn dotted unless linesEnabled holds FALSE for the tree, and a
 * pooled icon replaces the Metal default when present.
 */
package com.alvero.laf.metal;

import com.alvero.ui.Painting;
import com.alvero.ui.InternPool;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

import org.jetbrains.annotations.NotNull;

public final class TreeUi extends MetalTreeUI {
  public static final @NotNull InternPool<Boolean> linesEnabled = new InternPool<Boolean>();
  public static final @NotNull InternPool<Icon> expandedIcon = new InternPool<Icon>();
  public static final @NotNull InternPool<Icon> collapsedIcon = new InternPool<Icon>();

  public static ComponentUI createUI(JComponent c) {
    return new TreeUi();
  }

  private boolean isLineHidden(@NotNull JComponent component) {
    // A missing entry (null) or TRUE keeps the lines; only FALSE hides them.
    return linesEnabled.getValueOrDefault(component) == Boolean.FALSE;
  }

  @Override
  protected void paintVerticalLine(Graphics g, JComponent c, int x, int top, int bottom) {
    if (isLineHidden(c)) return;

    // Clamps the line to the clip; top 0, bottom 500 and a clip at y 100 of height 50 draw dots
    // from 100 to 150.
    Rectangle bounds = g.getClipBounds();
    int min = Math.max(top, bounds.y);
    int max = Math.min(bottom, bounds.y + bounds.height);
    // Nothing is drawn when the line lies wholly outside the clip.
    if (min < max) {
      Painting.drawVerticalDots(g, x, min, max);
    }
  }

  @Override
  protected void paintHorizontalLine(Graphics g, JComponent c, int y, int left, int right) {
    if (isLineHidden(c)) return;

    // Horizontal lines are drawn left to right at y without clipping.
    Painting.drawHorizontalDots(g, left, y, right);
  }

  @Override
  public Icon getCollapsedIcon() {
    Icon icon = collapsedIcon.getValueOrDefault(tree);
    // Falls back to the Metal icon when no icon is pooled for this tree.
    return icon != null ? icon : super.getCollapsedIcon();
  }

  @Override
  public Icon getExpandedIcon() {
    Icon icon = expandedIcon.getValueOrDefault(tree);
    return icon != null ? icon : super.getExpandedIcon();
  }
}
