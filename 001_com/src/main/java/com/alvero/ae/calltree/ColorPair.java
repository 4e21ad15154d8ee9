/*
 * Immutable pair of nullable colours that DotIcon paints as the lower and upper halves of a dot.
 */
package com.alvero.ae.calltree;

import com.alvero.annotations.Nullable;

import java.awt.Color;

public final class ColorPair {
  public final @Nullable Color bottomColor;
  public final @Nullable Color topColor;

  public ColorPair(final @Nullable Color bottomColor, final @Nullable Color topColor) {
    this.bottomColor = bottomColor;
    this.topColor = topColor;
  }
}
