/*
 * Paints menu separators as a plain horizontal line, or as a centred label between two line
 * segments when the action registry has text for the separator. One shared instance serves every
 * separator, so painting and sizing read only the component and the current menu palette, never
 * instance fields. Preferred size makes the same text-or-line choice, and the minimum size equals
 * it.
 */
package com.alvero.ae.ai.button;

import com.alvero.ui.PaintUtils;
import com.alvero.ae.action.AppAction;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.SeparatorUI;

import com.alvero.annotations.NotNull;

public final class SeparatorUI2 extends SeparatorUI {
  @NotNull
  private static final SeparatorUI2 INSTANCE = new SeparatorUI2();

  public static ComponentUI createUI(JComponent c) {
    return INSTANCE;
  }

  @Override
  public void paint(@NotNull final Graphics g, @NotNull final JComponent c) {
    ThemeColors.MenuPalette colors = ThemeColors.menuPalette;
    int w = c.getWidth();
    int h = c.getHeight();

    g.setColor(colors.menuBackground);
    g.fillRect(0, 0, w, h);

    String text = AppAction.registry.textFor(c);
    if (text != null) {
      Font f = UIManager.getFont("MenuItem.font");
      FontMetrics fm = c.getFontMetrics(f);

      int textWidth = SwingUtilities.computeStringWidth(fm, text);
      // Rounds the centred start: width 200 and text width 51 give 74.5, which becomes 75 after
      // adding 0.5 and truncating.
      int textX = (int) ((w - textWidth) / 2. + 0.5);
      int y = (int) (h / 2. + 0.5);

      g.setColor(colors.separatorColor);
      // The palette margins leave a gap between each line end and the label.
      g.drawLine(0, y, textX - colors.separatorMargin.left, y);
      g.drawLine(textX + textWidth + colors.separatorMargin.right, y, w - 1, y);

      g.setColor(colors.menuSelectionBackground);
      g.setFont(f);
      // baseline that centers the label vertically in the separator
      double ty = (h - fm.getHeight() - fm.getDescent()) / 2. + fm.getAscent();
      // The extra pixel moves the rounded baseline one pixel lower.
      PaintUtils.drawText(c, g, text, -1, textX, (int) (ty + 0.5) + 1);
    } else {
      g.setColor(ThemeColors.menuPalette.separatorColor);
      int y = (int) (c.getHeight() / 2. + 0.5);
      g.drawLine(0, y, w - 1, y);
    }
  }

  @Override
  public Dimension getPreferredSize(@NotNull JComponent c) {
    Dimension size = new Dimension();
    String text = AppAction.registry.textFor(c);
    Insets padding = ThemeColors.menuPalette.padding;

    if (text != null) {
      ThemeColors.MenuPalette colors = ThemeColors.menuPalette;

      FontMetrics fm = c.getFontMetrics(UIManager.getFont("MenuItem.font"));
      Insets separatorMargin = colors.separatorMargin;
      // The gap and margin on each side of the text width match the spacing that paint leaves
      // around the label.
      size.width = colors.gap + separatorMargin.left + fm.stringWidth(text) + separatorMargin.right + colors.gap;
      size.height = padding.top + fm.getHeight() + padding.bottom;
    } else {
      size.width += padding.left + padding.right;
      size.height += padding.top + padding.bottom;
    }
    return size;
  }

  @Override
  public Dimension getMinimumSize(JComponent c) {
    return getPreferredSize(c);
  }

  @Override
  public Dimension getMaximumSize(JComponent c) {
    // Returning null lets JComponent fall back to its own maximum size calculation.
    return null;
  }

}
