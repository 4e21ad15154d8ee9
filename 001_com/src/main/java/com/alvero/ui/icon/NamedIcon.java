/*
 * Wraps an icon with a name: painting and size pass straight through to the wrapped icon, and the
 * name is only a label that callers read through getName.
 */
package com.alvero.ui.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class NamedIcon implements Icon {
  @NotNull
  private final Icon icon;

  @NotNull
  private final String name;

  /**
   * Both arguments are rejected when null and stored in final fields, so getName's null check
   * cannot trigger on an instance built here.
   */
  public NamedIcon(@NotNull Icon icon, @NotNull String name) {
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    this.icon = icon;
    this.name = name;
  }

  @NotNull
  public String getName() {
    String result = this.name;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    this.icon.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    return this.icon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return this.icon.getIconHeight();
  }
}
