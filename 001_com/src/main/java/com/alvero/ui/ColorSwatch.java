/*
 * Paints a filled, antialiased circle in one color as a Swing icon. The icon is a square whose
 * side is the diameter, which is 9 unless a diameter is given. paintIcon draws through a
 * GraphicsContext that wraps the caller's Graphics.
 */
package com.alvero.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import com.alvero.laf.metal.GraphicsContext;
import com.alvero.util2.Checks;

public class ColorSwatch implements Icon {
  private final int diameter;
  private final Color fillColor;

  public ColorSwatch(@NotNull Color fillColor) {
    this(fillColor, 9);
  }

  public ColorSwatch(@NotNull Color fillColor, int diameter) {
    // A negative diameter is reported through Checks.assertionFailed, and the value is still
    // stored below.
    if (diameter < 0) {
      Checks.assertionFailed();
    }

    this.fillColor = fillColor;
    this.diameter = diameter;
  }

  /**
   * Subclasses can override this to change the fill color that paintIcon uses, without changing
   * the stored fillColor.
   */
  @NotNull
  protected Color getColor() {
    return fillColor;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    GraphicsContext gc = new GraphicsContext(g);
    try {
      gc.enableAntialiasing();
      gc.setColor(getColor());
      gc.fillOval(x, y, getIconWidth(), getIconHeight());
    }
    finally {
      // restore sits in finally, so it runs even if one of the paint steps throws.
      gc.restore();
    }
  }

  @Override
  public int getIconWidth() {
    return diameter;
  }

  @Override
  public int getIconHeight() {
    return diameter;
  }
}
