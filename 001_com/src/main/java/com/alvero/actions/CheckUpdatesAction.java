/*
 * Menu action that runs an update check at once: the constructor builds a single UpdateChecker
 * from the injected service component, and each call to perform asks it to check now.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.update.UpdateChecker;

public final class CheckUpdatesAction extends AppAction {
  @NotNull
  private final UpdateChecker updater;

  public CheckUpdatesAction(@NotNull ServiceComponent comp) {
    updater = new UpdateChecker(comp);
    setName("Check for Updates{U}");
    setDescription("Check for software updates on the Acmesoft website");
  }

  @Override
  public void perform(@NotNull ActionContext ac) {
    updater.checkNow();
  }
}
