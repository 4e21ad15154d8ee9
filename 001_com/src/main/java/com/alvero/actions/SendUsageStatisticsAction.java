/*
 * A check-box action that mirrors the setting deciding whether usage statistics are sent; prepare
 * copies that setting into the checked state.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.statistics.ActionDispatcher;

public final class SendUsageStatisticsAction extends AppAction {

  @NotNull
  private final ActionDispatcher usageSettings;

  public SendUsageStatisticsAction(@NotNull ActionDispatcher usageSettings) {
    super(ActionType.CHECK);
    this.usageSettings = usageSettings;
    setName("Send Anonymous Usage Statistics{U}");
    setDescription("Help Acme developers to create better software by sending anonymous usage statistics");
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    setChecked(usageSettings.isSendEnabled());
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // Because the checked state is taken from the setting, storing its negation flips it: sending
    // that was on becomes off.
    usageSettings.setSendEnabled(!isChecked());
  }

}
