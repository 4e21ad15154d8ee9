/*
 * Lists the 1x, 2x and 3x scale steps, each with a numeric factor and a name suffix that is empty
 * for X1.
 */
package com.alvero.ui.style;

import org.jetbrains.annotations.NotNull;

public enum ScaleFactor {
  X1(1.0, ""),
  X2(2.0, "x2"),
  X3(3.0, "x3");

  private final double scale;
  @NotNull private final String suffix;

  ScaleFactor(double scale, @NotNull String suffix) {
    this.scale = scale;
    this.suffix = suffix;
  }

  public double getScale() {
    return scale;
  }

  @NotNull
  public String getName() {
    return suffix;
  }

  /**
   * Compares within 0.001, so matches(2.0004) is true for X2.
   */
  public boolean matches(double scale) {
    return Math.abs(this.scale - scale) < 0.001;
  }
}
