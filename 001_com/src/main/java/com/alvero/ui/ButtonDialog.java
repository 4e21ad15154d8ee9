package com.alvero.ui;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link DialogPanel} under the names the wizards use: close(result) is setResult, and the OK button runs doOkAction.
 */
public abstract class ButtonDialog extends DialogPanel {

  public final void setInitialFocus(@Nullable JComponent component) { setFocusComponent(component); }

  public final void updateActions() { disposeButtonBars(); }

  public final void close(int result) { setResult(result); }

  public void doOkAction() { super.ok(); }

  /**
   * Final, so subclasses override doOkAction instead; the default doOkAction calls DialogPanel's
   * ok.
   */
  @Override
  public final void ok() {
    doOkAction();
  }
}
