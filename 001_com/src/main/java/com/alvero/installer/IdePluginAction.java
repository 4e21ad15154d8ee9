/*
 * Application action that opens the IDE plugin install wizard through the service component's
 * installer; its name and description are set once at construction.
 */
package com.alvero.installer;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;

public class IdePluginAction extends AppAction {
  private final @NotNull ServiceComponent component;
  public IdePluginAction(@NotNull ServiceComponent context) {
    component = context;
    setName("Profile from within the IDE...{I}");
    setDescription("Install and configure IDE plugin");
  }
  @Override
  public void perform(@NotNull ActionContext args) {
    component.getIdePluginInstaller().showInstallWizard();
  }
}
