/*
 * An internal action that asks the injected AppExitHandler to exit with ExitCode.RESTART.
 * MenuFactory supplies that handler from getRegistryImpl.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.AppExitHandler;
import com.alvero.injection.ExitCode;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public final class RestartAction extends AppAction {

  @NotNull
  private final AppExitHandler exitHandler;

  public RestartAction(@NotNull AppExitHandler exitHandler) {
    this.exitHandler = exitHandler;
    setName("(Internal) Restart");
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    exitHandler.exit(ExitCode.RESTART);
  }
}
