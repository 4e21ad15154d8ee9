/*
 * Immutable holder of two optional colors; ColorDotIcon requires the primary color and draws a
 * single-color dot when the secondary one is null.
 */
package com.alvero.columns;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

public final class ColorPair {
  @Nullable
  public final Color primaryColor;
  @Nullable
  public final Color secondaryColor;

  public ColorPair(@Nullable Color primaryColor, @Nullable Color secondaryColor) {
    this.primaryColor = primaryColor;
    this.secondaryColor = secondaryColor;
  }
}
