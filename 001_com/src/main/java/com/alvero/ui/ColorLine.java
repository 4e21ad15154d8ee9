/*
 * Draws a one-pixel-high horizontal line in a settable colour, placed inside optional empty-border
 * insets that also set its preferred and minimum size.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ColorLine extends JComponent {
  private @NotNull Color lineColor = ThemeColors.separatorColor;

  public ColorLine() {
  }

  public ColorLine(int top, int left, int bottom, int right) {
    setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
  }

  public void setColor(@NotNull Color color) {
    lineColor = color;
  }

  @Override
  protected void paintComponent(Graphics g) {
    var insets = getInsets();
    g.setColor(lineColor);
    // The line spans the width between the side insets, at the top inset: with insets 4,8,4,8 on a
    // component 100 pixels wide it covers x 8 to 91 at y 4.
    g.fillRect(insets.left, insets.top, getWidth() - insets.right - insets.left, 1);
  }

  @Override
  public Dimension getPreferredSize() {
    var i = getInsets();
    // The insets plus one pixel each way, so insets 4,8,4,8 give 17 by 9.
    return new Dimension(i.left + 1 + i.right, i.top + 1 + i.bottom);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}
