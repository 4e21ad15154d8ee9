/*
 * Builds a DialogPanel whose button bar holds only the OK action.
 */
package com.alvero.ui;

import com.alvero.ak.action.ActionGroup;

public class SingleButtonDialogPanel extends DialogPanel {
  public SingleButtonDialogPanel() {
    super(Buttons.OTHER);
    setButtons(new ActionGroup(getOkAction()));
  }
}
