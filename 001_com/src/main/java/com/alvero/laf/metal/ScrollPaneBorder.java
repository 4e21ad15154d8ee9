/*
 * Draws a two-line rounded frame around scroll panes, with colors taken from ScrollPaneUi, and
 * sets the insets to fit it. A PanelWrapper with overlayEnabled gets neither frame nor insets.
 */
package com.alvero.laf.metal;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

import com.alvero.ui.scroll.PanelWrapper;

import org.jetbrains.annotations.NotNull;

public class ScrollPaneBorder implements Border, UIResource {
  @NotNull
  private static final BasicStroke BORDER_STROKE = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
  public static final int ARC_RADIUS = 4;

  private static int getOuterMargin(@NotNull final Component c) {
    return (c instanceof PanelWrapper) && ((PanelWrapper)c).overlayEnabled ? 0 : 2;
  }

  private static int getInnerMargin(@NotNull final Component c) {
    return (c instanceof PanelWrapper) && ((PanelWrapper)c).overlayEnabled ? 0 : 1;
  }

  @Override
  public void paintBorder(@NotNull final Component c, final Graphics g, final int x, final int y, final int w, final int h) {
    if ((c instanceof PanelWrapper) && ((PanelWrapper)c).overlayEnabled) {
      // skip painting frame
      return;
    }
    final GraphicsContext g2 = new GraphicsContext(g);
    try {
      g2.enableAntialiasing();
      // Both casts assume a JScrollPane that uses ScrollPaneUi; any other component or UI makes
      // them throw.
      final JScrollPane sp = (JScrollPane) c;
      final ScrollPaneUi ui = (ScrollPaneUi) sp.getUI();
      final int outerMargin = getOuterMargin(sp);
      g2.setColor(ui.getOuterColor());
      // The thin line uses the default stroke and sits 2 pixels in from the edge: for w 100 it
      // starts at x + 2 and spans 95.
      g2.drawRoundRect(x + outerMargin, y + outerMargin, w - 2 * outerMargin - 1 , h - 2 * outerMargin - 1, ARC_RADIUS, ARC_RADIUS);
      g2.setColor(ui.getInnerColor());
      g2.setStroke(BORDER_STROKE);
      // The 3-pixel line is drawn one pixel further out and 2 pixels wider, using the stroke set
      // just above.
      g2.drawRoundRect(x + outerMargin - 1, y + outerMargin - 1, w - 2 * outerMargin + 1 , h - 2 * outerMargin + 1, ARC_RADIUS, ARC_RADIUS);
    }
    finally {
      g2.restore();
    }
  }

  @Override
  @NotNull
  public Insets getBorderInsets(@NotNull final Component c) {
    // The margins 2 + 1 give insets of 3 per side when the frame is drawn, and 0 under overlay.
    final int s = getOuterMargin(c) + getInnerMargin(c);
    return new Insets(s, s, s, s);
  }

  @Override
  public boolean isBorderOpaque() {
    return false;
  }
}
