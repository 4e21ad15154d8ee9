package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Component;

import javax.swing.JLabel;

/** Label factories under the name some panels use ({@link SwingUtils#createLabelFor}). */
public final class Labels {
  private Labels() {}

  /** The text may carry a mnemonic as "{O}"; the label is bound to the given component. */
  @NotNull
  public static JLabel createLabelFor(@NotNull String text, @Nullable2 Component labelFor) {
    // Forwards unchanged; the "{O}" parsing happens in SwingUtils.
    return SwingUtils.createLabelFor(text, labelFor);
  }
}
