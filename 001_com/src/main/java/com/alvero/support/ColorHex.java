/*
 * Joins the red, green and blue channels, each passed to Strings.toHexPadded with width 2,
 * ignoring alpha.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.awt.Color;

public final class ColorHex {
  @NotNull
  public static String toHex(@NotNull Color color) {
    return Strings.toHexPadded(color.getRed(), 2) + Strings.toHexPadded(color.getGreen(), 2) +
      Strings.toHexPadded(color.getBlue(), 2);
  }

}
