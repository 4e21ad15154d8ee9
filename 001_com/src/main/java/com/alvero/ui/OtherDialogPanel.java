/*
 * Starts a DialogPanel with no buttons until a subclass calls setDefaultButtons.
 */
package com.alvero.ui;

public class OtherDialogPanel extends DialogPanel {
  public OtherDialogPanel() {
    super(Buttons.OTHER);
  }

  protected final void setDefaultButtons() {
    setButtons(getOkAction(), getCancelAction());
  }
}
