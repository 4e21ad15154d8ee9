/*
 * Paints a 15-by-15 radio circle for a button in device pixels rather than scaled logical units.
 * paintIcon converts the position and a 12-unit diameter to device pixels, cancels the scale,
 * calls paintRadio and then reapplies the scale. paintRadio takes its colors from the button's
 * RadioButtonUi when there is one and falls back to fixed theme colors otherwise. It applies the
 * disabled colors last.
 */
package com.alvero.laf.metal;

import com.alvero.util2.MathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public class RadioIcon implements Icon, UIResource {
  private final boolean withInnerDot;

  public RadioIcon(final boolean withInnerDot) {
    this.withInnerDot = withInnerDot;
  }

  @Override
  public void paintIcon(@NotNull final Component c, @NotNull final Graphics graphics, final int x, final int y) {
    final GraphicsContext g = new GraphicsContext(graphics);
    final AffineTransform transform = g.getTransform();
    final double frameScale = transform.getScaleX();
    // diameter of the circle in device pixels
    final int s = MathUtils.roundToInt(12.0 * frameScale);
    final int width = MathUtils.roundToInt(getIconWidth() * frameScale);
    final int height = MathUtils.roundToInt(getIconHeight() * frameScale);
    final int x1 = MathUtils.roundToInt(x * frameScale);
    final int y1 = MathUtils.roundToInt(y * frameScale);
    // Centers the circle in the icon box: at scale 2 and x 10, s is 24, width is 30 and x1 is 20,
    // so s1 = 20 + (30 - 24) / 2 = 23.
    int s1 = x1 + (width - s) / 2;
    int s2 = y1 + (height - s) / 2;
    try {
      transform.setToScale(1 / frameScale, 1 / frameScale);
      g.transform(transform);
      paintRadio(c, g, s1, s2, s, frameScale);
    }
    finally {
      // The finally block concatenates the scale back, so the caller's transform returns even when
      // painting throws.
      transform.setToScale(frameScale, frameScale);
      g.transform(transform);
    }
  }


  private void paintRadio(@NotNull final Component c,
                          @NotNull final GraphicsContext g,
                          final int x, final int y,
                          final int size,
                          final double frameScale) {
    final Theme.ColorScheme cs = Theme.checkBoxTheme;
    g.translate(x, y);
    try {
      g.enableAntialiasing();
      // c must be an AbstractButton; the cast fails for any other component.
      final AbstractButton button = (AbstractButton) c;
      final ButtonUI ui = button.getUI();

      final Color fillColor;
      Color strokeColor;
      Color dotColor;
      if (ui instanceof RadioButtonUi) {
        final RadioButtonUi mui = (RadioButtonUi) ui;
        fillColor = mui.getFillColor();
        strokeColor = mui.getStrokeColor();
        dotColor = mui.getDotColor();
      }
      else {
        fillColor = cs.hoverBackground;
        strokeColor = cs.checkedColor;
        dotColor = cs.focusPair;
      }

      // The disabled state overrides only the stroke and dot colors; the fill keeps its value.
      if (!c.isEnabled()) {
        strokeColor = cs.borderColor;
        dotColor = cs.disabledText;
      }
      g.setColor(fillColor);
      g.fillOval(0, 0, size, size);
      g.setColor(strokeColor);
      // A stroke as wide as the scale factor keeps the outline one logical pixel thick.
      g.setStroke(new BasicStroke((float)frameScale));
      g.drawOval(0, 0, size, size);
      if (withInnerDot) {
        g.setColor(dotColor);

        // The dot is half the diameter and centered: size 24 gives s1 12 and offset 6, and the
        // oval is drawn 13 wide.
        final int s1 = MathUtils.roundToInt(size * 0.5);
        final int s2 = (size - s1) / 2;
        g.fillOval(s2, s2, s1 + 1, s1 + 1);
      }
    }
    finally {
      g.translate(-x, -y);
      g.restore();
    }
  }

  @Override
  public int getIconWidth() {
    return 15;
  }

  @Override
  public int getIconHeight() {
    return 15;
  }
}
