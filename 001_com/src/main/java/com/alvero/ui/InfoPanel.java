package com.alvero.ui;

import com.alvero.annotations.NotNull;

/**
 * A message shown as a dialog with an OK button; callers add its content and call showInDialog
 * (the syntax help of {@link RegexFilterField}).
 */
public class InfoPanel extends BaseDialog {
  public InfoPanel() {
    // Set in the constructor, so subclasses get the OK button before they add their content.
    setPrimaryActions(getOkAction());
  }

  /** Shows this panel as a dialog with the given title and waits until it is closed. */
  public final void showInDialog(@NotNull String title) {
    display(title);
  }
}
