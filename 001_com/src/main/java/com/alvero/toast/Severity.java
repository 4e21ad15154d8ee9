/*
 * Severity levels of a toast, each carrying a pale and a darker color; ToastLayout passes the pair
 * as the callout's border color.
 */
package com.alvero.toast;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DualColor;

import java.awt.Color;

public enum Severity{
  DANGER(new DualColor(new Color(245, 216, 219), new Color(128, 58, 59))),
  INFO(new DualColor(new Color(212, 236, 241), new Color(64, 69, 87))),
  SUCCESS(new DualColor(new Color(215, 237, 218), new Color(50, 83, 55))),
  WARNING(new DualColor(new Color(253, 243, 206), new Color(91, 75, 69))),
  ;

  private final @NotNull DualColor style;

  Severity(final @NotNull DualColor style) {
    this.style = style;
  }

  /**
   * Same value as getStyle; both names return the one stored pair.
   */
  public @NotNull DualColor getColor() { return getStyle(); }

  public @NotNull DualColor getStyle() {
    return style;
  }
}
