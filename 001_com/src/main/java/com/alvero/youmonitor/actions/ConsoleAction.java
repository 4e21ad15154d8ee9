/*
 * Action that shows the console view through the action manager; it sets no name or shortcut and
 * keeps no state.
 */
package com.alvero.youmonitor.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ActionManager;
import com.alvero.ui.ActionResources;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public class ConsoleAction extends AppAction {
  @Override
  public void perform(@NotNull ActionContext context) {
    ActionManager.show(ActionResources.Views.CONSOLE);
  }
}
