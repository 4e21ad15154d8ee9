/*
 * Hands out color indices into a small list of paired colors in round-robin order, skipping up to
 * two excluded indices so that neighbouring items can avoid each other's color. Callers reset it,
 * set the exclusions, then call nextColor; the turn counter persists between calls until reset.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.DualColor;

import java.awt.Color;

final class ColorPalette {
  private static final @NotNull DualColor YELLOW_RED = new DualColor(new Color(0xffffc95a) ,new Color(0x8e831010, true));
  private static final @NotNull DualColor CORAL = new DualColor(new Color(0xffff7551) ,new Color(0x4bff896b, true));
  private static final @NotNull DualColor ORANGE_BROWN = new DualColor(new Color(0xffff9d26) , new Color(0xb7aa4930, true));
  private static final @NotNull DualColor LIME = new DualColor(new Color(0xffecea00) , new Color(0xff936723, true));
  /**
   * Default list of four colors; setColors replaces the array reference itself, so the index
   * checks below use whatever length is current.
   */
  private @NotNull DualColor[] colors = {YELLOW_RED, CORAL, ORANGE_BROWN, LIME};
  private int nextColorIndex;

  public void setColors(@NotNull DualColor[] colors) {
    this.colors = colors;
  }

  public @NotNull DualColor[] getColors() {
    return colors;
  }

  /**
   * -1 means no exclusion; otherwise the value is an index into colors.
   */
  private int excludedIndexA = -1;
  private int excludedIndexB = -1;

  public ColorPalette() {}

  public int getColorCount() { return colors.length; }
  public final @NotNull Color getColor(int i) { return colors[i]; }

  /**
   * @return
   * the next color index in turn, skipping the two excluded indices
   */
  public final int nextColor() {
    int ret;
    ret = nextColorIndex;
    // Example with four colors, the turn at 1 and exclusions 1 and 2: ret steps 1, 2, 3, 3 is
    // returned and the next turn becomes 0.
    while (ret == excludedIndexA || ret == excludedIndexB) {
      ret = (ret + 1) % colors.length;
    }
    nextColorIndex = (ret + 1) % colors.length;
    return ret;
  }

  public final void reset() {
    excludedIndexA = -1;
    excludedIndexB = -1;
    nextColorIndex = 0;
  }

  public final void setNextColorIndex(int idx) {
    Preconditions2.requireNonNegative(idx);
    Preconditions2.requireTrue(idx < getColorCount());

    nextColorIndex = idx;
  }

  public final void setExcludedIndexA(int idx) {
    Preconditions2.requireTrue(idx >= -1);
    Preconditions2.requireTrue(idx < getColorCount());

    excludedIndexA = idx;
  }

  public final void setExcludedIndexB(int idx) {
    Preconditions2.requireTrue(idx >= -1);
    Preconditions2.requireTrue(idx < getColorCount());

    excludedIndexB = idx;
  }
}
