/*
 * Builds an icon that paints one icon over another at a fixed offset.
 */
package com.alvero.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class IconComposer {
  @NotNull
  public static Icon overlay(
      @NotNull final Icon base,
      @NotNull final Icon overlay,
      final int x,
      final int y) {
    if (base == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (overlay == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // The result paints base first and overlay on top, shifted by (x, y). Its size is base's
    // alone, so any part of overlay beyond base's bounds is not counted. Both icons are captured
    // by reference, so later changes to them show on later paints.
    return new Icon() {
      @Override
      public void paintIcon(Component component, Graphics graphics, int paintX, int paintY) {
        base.paintIcon(component, graphics, paintX, paintY);
        overlay.paintIcon(component, graphics, paintX + x, paintY + y);
      }

      @Override
      public int getIconWidth() {
        return base.getIconWidth();
      }

      @Override
      public int getIconHeight() {
        return base.getIconHeight();
      }
    };
  }
}
