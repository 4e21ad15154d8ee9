/*
 * Binds the help bar visibility setting to a check menu item, syncing the mark from the settings
 * in beforeAction and storing the inverted mark in performAction.
 */
package com.alvero.actions;

import com.alvero.snapshotsettings.AppSettings;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class HelpBarAction extends MenuAction {
  @NotNull
  private final AppSettings preferences;

  public HelpBarAction(@NotNull AppSettings preferences) {
    super(Kind.CHECK);
    this.preferences = preferences;
    setText("Show Help Bar{B}");
    setShortDescription("Show context links to Help");
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    // Reading the setting here keeps the mark correct even if the preference was changed
    // elsewhere.
    setChecked(preferences.isHelpBarShown());
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    preferences.setHelpBarShown(!isChecked());
  }
}
