package com.alvero.ui;

import com.alvero.annotations.NotNull;

import javax.swing.JPanel;

/**
 * SwingUtils2.createMessagePanel under the name its callers use.
 */
public final class Panels {
  private Panels() {
  }

  @NotNull
  public static JPanel createMessagePanel(@NotNull String message) {
    // Forwards unchanged; the layout and message styling are SwingUtils2's.
    return SwingUtils2.createMessagePanel(message);
  }
}
