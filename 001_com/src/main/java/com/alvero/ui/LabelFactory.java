package com.alvero.ui;

import com.alvero.annotations.NotNull;

import javax.swing.JLabel;

/** The heading labels of {@link SwingUtils} under the names the licence dialogs use. */
public final class LabelFactory {
  private LabelFactory() {}

  /**
   * Both only forward; the heading look is defined in SwingUtils.
   */
  @NotNull
  public static JLabel createSmallLabel(@NotNull String text) { return SwingUtils.createSmallLabel(text); }

  @NotNull
  public static JLabel createMediumLabel(@NotNull String text) { return SwingUtils.createMediumLabel(text); }
}
