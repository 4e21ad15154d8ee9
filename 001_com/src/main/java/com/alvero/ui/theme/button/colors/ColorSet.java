package com.alvero.ui.theme.button.colors;

import com.alvero.annotations.NotNull;

import java.awt.Color;

/** The colours of a small glyph button, such as the clear-selection cross: the glyph's colour. */
public interface ColorSet {
  /**
   * The colour the button's glyph is drawn in.
   */
  @NotNull
  Color getIconColor();
}
