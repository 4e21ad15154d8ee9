/*
 * Draws a rounded two-layer border for text fields, with colors from TextFieldUi, and sizes the
 * insets to fit the border plus the field's margin. Other components get no border and zero
 * insets.
 */
package com.alvero.laf.metal;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;

public class TextFieldBorder implements Border, UIResource {
  @NotNull
  private static final BasicStroke BORDER_STROKE = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
  public static final int ARC_RADIUS = 4;
  private static final int PAD_OUTER = 1;
  private static final int PAD_INNER = 1;

  @Override
  public void paintBorder(@NotNull final Component c, final Graphics g, final int x, final int y, final int w, final int h) {
    if (!(c instanceof JTextField))
      return;
    final GraphicsContext g2 = new GraphicsContext(g);
    try {
      g2.enableAntialiasing();
      // Assumes the field's UI is a TextFieldUi; any other UI makes the cast throw.
      final TextFieldUi ui = (TextFieldUi)((JTextField)c).getUI();
      g2.setColor(ui.getNormalColor());
      g2.drawRoundRect(x + PAD_OUTER, y + PAD_OUTER, w - 2 * PAD_OUTER - 1 , h - 2 * PAD_OUTER - 1, ARC_RADIUS, ARC_RADIUS);
      // The 3-pixel focus line repeats the same rectangle and is drawn over the thin normal line.
      g2.setColor(ui.getFocusColor());
      g2.setStroke(BORDER_STROKE);
      g2.drawRoundRect(x + PAD_OUTER, y + PAD_OUTER, w - 2 * PAD_OUTER - 1 , h - 2 * PAD_OUTER - 1, ARC_RADIUS, ARC_RADIUS);
    }
    finally {
      g2.restore();
    }
  }

  @Override
  @NotNull
  public Insets getBorderInsets(@NotNull final Component c) {
    if (!(c instanceof JTextField))
      return new Insets(0, 0, 0, 0);
    final JTextField field = (JTextField)c;
    final Insets margin = field.getMargin();
    final int s = PAD_OUTER + PAD_INNER;
    // The insets add the two one-pixel pads to each margin side: a margin of 2, 4, 2, 4 gives 4,
    // 6, 4, 6.
    return new Insets(s + margin.top, s + margin.left, s + margin.bottom, s + margin.right);
  }

  @Override
  public boolean isBorderOpaque() {
    return false;
  }
}
