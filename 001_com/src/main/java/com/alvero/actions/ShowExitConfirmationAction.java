/*
 * A check-box action tied to the exit-confirmation setting: prepare shows the stored value and
 * perform writes back its opposite.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.settings.ProfilerContext;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public final class ShowExitConfirmationAction extends AppAction {

  @NotNull
  private final ProfilerContext exitSettings;

  public ShowExitConfirmationAction(@NotNull ProfilerContext exitSettings) {
    super(ActionType.CHECK);
    this.exitSettings = exitSettings;
    setName("Show Confirmation on Exit{C}");
    setDescription("Confirm application exit");
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    setChecked(exitSettings.isConfirmExit());
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // For example, if confirmation is on, the box shows checked and this call turns it off.
    exitSettings.setConfirmExit(!isChecked());
  }

}
