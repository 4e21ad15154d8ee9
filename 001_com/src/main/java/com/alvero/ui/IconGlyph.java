package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.Color;

/** {@link CrossIcon} under the name the clear-selection action uses. */
public final class IconGlyph extends CrossIcon {
  /**
   * Size and color go to CrossIcon unchanged; nothing is added here.
   */
  public IconGlyph(int size, @NotNull Color color) {
    super(size, color);
  }
}
