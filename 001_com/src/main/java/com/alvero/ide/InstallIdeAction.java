/*
 * Menu entry that opens IDE integration through the application's hook manager; the action context
 * passed to performAction is not used.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class InstallIdeAction extends MenuAction {
  @NotNull private final AppComponent2 app;

  public InstallIdeAction(@NotNull AppComponent2 app) {
    this.app = app;
    setText("Profile from within the IDE..." + '{' + 'I' + '}');
    setShortDescription("Install and configure IDE plugin");
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    app.getHookManager().openIdeIntegration();
  }
}
