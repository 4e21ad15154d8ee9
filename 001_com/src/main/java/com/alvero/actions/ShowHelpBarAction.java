/*
 * A check-box action for the help-bar setting: prepare reads the setting into the checked state
 * and perform stores the inverse.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.settings.ProfilerContext;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public final class ShowHelpBarAction extends AppAction {

  @NotNull
  private final ProfilerContext helpSettings;

  public ShowHelpBarAction(@NotNull ProfilerContext helpSettings) {
    super(ActionType.CHECK);
    this.helpSettings = helpSettings;
    setName("Show Help Bar{B}");
    setDescription("Show context links to Help");
  }

  @Override
  public void prepare(@NotNull ActionContext actionContext) {
    setChecked(helpSettings.isShowHelpBar());
  }

  @Override
  public void perform(@NotNull ActionContext actionContext) {
    // If the help-bar setting is true, isChecked() returns true and the setting becomes false.
    helpSettings.setShowHelpBar(!isChecked());
  }

}
