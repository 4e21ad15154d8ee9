/*
 * Exposes the confirm-on-exit preference as a check menu item: beforeAction copies the stored flag
 * into the check mark, and performAction writes back the opposite of the current check state.
 */
package com.alvero.actions;

import com.alvero.snapshotsettings.AppSettings;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class ExitConfirmationAction extends MenuAction {
  @NotNull
  private final AppSettings preferences;

  public ExitConfirmationAction(@NotNull AppSettings preferences) {
    super(Kind.CHECK);
    this.preferences = preferences;
    setText("Show Confirmation on Exit{C}");
    setShortDescription("Confirm application exit");
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    setChecked(preferences.isConfirmExit());
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    // Negating the check mark means each trigger flips the stored preference.
    preferences.setConfirmExit(!isChecked());
  }
}
