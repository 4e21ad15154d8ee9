package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** The cross of a remove button: a CrossIcon under the name the trend rows use. */
public final class RemoveIcon implements Icon {
  @NotNull private final CrossIcon cross;

  public RemoveIcon(int size, @NotNull Color color) {
    // Wrapped rather than subclassed; size and painting all come from the cross.
    cross = new CrossIcon(size, color);
  }

  @Override
  public void paintIcon(@Nullable Component component, @NotNull Graphics g, int x, int y) {
    // x and y pass through, so the icon is placed exactly as the cross would be.
    cross.paintIcon(component, g, x, y);
  }

  @Override
  public int getIconWidth() {
    return cross.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return cross.getIconHeight();
  }
}
