/*
 * Converts a color to a six-digit hex string of red, green and blue, two digits each, with alpha
 * dropped.
 */
package com.alvero.util2;

import com.alvero.support.StringUtils;
import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public final class Colors {
  @NotNull
  public static String toHex(@NotNull Color c) {
    return StringUtils.toHex(c.getRed(), 2)
        + StringUtils.toHex(c.getGreen(), 2)
        + StringUtils.toHex(c.getBlue(), 2);
  }
}
