package com.alvero.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@link TextViewPanel} under the name most of its callers use (CopyTextPanel.SplitMode is its SplitMode). */
public final class CopyTextPanel extends TextViewPanel {

  public CopyTextPanel(@NotNull String text, @NotNull SplitMode splitMode) {
    super(text, splitMode);
  }

  public CopyTextPanel(@Nullable JComponent component, @NotNull String text, @NotNull SplitMode splitMode) {
    super(component, text, splitMode);
  }

  /**
   * Hands the title to addButton and returns the ModalResult it gives.
   */
  public com.alvero.ui.frame.ModalResult display(@NotNull String title) { return addButton(title); }
}
