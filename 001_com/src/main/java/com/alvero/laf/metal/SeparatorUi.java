/*
 * Paints separators as a one-pixel line in the split pane divider color. One shared instance
 * serves every separator, which works because the UI keeps no per-component state.
 */
package com.alvero.laf.metal;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

import org.jetbrains.annotations.NotNull;

public class SeparatorUi extends BasicSeparatorUI {
  @NotNull
  private static final SeparatorUi INSTANCE = new SeparatorUi();

  public static ComponentUI createUI(final JComponent c) {
    return INSTANCE;
  }


  @Override
  public void paint(@NotNull final Graphics g, @NotNull final JComponent c) {
    final Insets insets = c.getInsets();
    g.setColor(Theme.splitPaneTheme.dividerColor);
    if (((JSeparator)c).getOrientation() == JSeparator.VERTICAL) {
      // The vertical line sits at half the width and starts at the top inset, and its length is
      // the full height.
      g.fillRect(c.getWidth() / 2, insets.top, 1, c.getHeight());
    }
    else {
      final int y = c.getHeight() / 2;
      g.fillRect(insets.left, y, c.getWidth() - insets.left - insets.right, 1);
    }
  }

  @Override
  public Dimension getPreferredSize(final JComponent c) {
    // The preferred size is 1 by 1 for either orientation.
    return new Dimension(1, 1);
  }
}
