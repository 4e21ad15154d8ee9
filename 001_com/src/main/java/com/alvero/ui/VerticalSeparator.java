/*
 * Paints a 1-pixel vertical line inside the insets, in the theme separator colour unless withColor
 * replaces it. Its preferred and minimum size is the insets plus 1 pixel of width and no content
 * height.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

public class VerticalSeparator extends JComponent {

  @NotNull private Color color = ThemeColors.separatorColor;

  @NotNull
  public static VerticalSeparator create() {
    return new VerticalSeparator();
  }

  @NotNull
  public VerticalSeparator withColor(@NotNull Color separatorColor) {
    color = separatorColor;
    return this;
  }

  @Override
  protected void paintComponent(Graphics g) {
    Insets insets = getInsets();
    g.setColor(color);
    // For a height of 30 with top and bottom insets of 4, the line is 22 pixels long at x =
    // insets.left.
    g.fillRect(insets.left, insets.top, 1, getHeight() - insets.top - insets.bottom);
  }

  @Override
  public Dimension getPreferredSize() {
    Insets insets = getInsets();
    // The content height is 0, so the layout decides how tall the line is.
    return new Dimension(insets.left + 1 + insets.right, insets.top + 0 + insets.bottom);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}
