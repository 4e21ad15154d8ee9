package com.alvero.ui.theme.button.style;

import com.alvero.annotations.NotNull;
import com.alvero.ui.theme.laf.TextFieldTheme;

import java.awt.Insets;

/**
 * The metrics of icon rows and option rows (ThemeColors.baseIconSet): the text field theme's
 * values, with its padding read as the row insets.
 */
public class ButtonMetrics extends TextFieldTheme {
  /**
   * Takes the padding object held at construction; a later reassignment of padding is not seen
   * here.
   */
  @NotNull
  public final Insets insets = padding;
}
