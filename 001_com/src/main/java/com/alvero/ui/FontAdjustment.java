package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** {@link FilterMode} (a font variant for DefaultFonts.derive) under the name the licence wizard uses. */
public final class FontAdjustment extends FilterMode {
  /** A font larger by the given number of size steps, as withSizeStep. */
  @NotNull
  public FilterMode increaseSize(int steps) {
    // Returns the FilterMode from withSizeStep, not a FontAdjustment.
    return withSizeStep(steps);
  }
}
