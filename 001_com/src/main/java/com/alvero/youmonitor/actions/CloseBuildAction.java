/*
 * Action bound to control W that asks the action state found in the context to close its open
 * build.
 */
package com.alvero.youmonitor.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.youmonitor.panels.ActionState;
import com.alvero.youmonitor.channels.ActionIds;

public final class CloseBuildAction extends AppAction {
  public CloseBuildAction() {
    setName("Close Build{B}");
    setAcceleratorFromText("control W");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    context.require(ActionIds.ACTION_STATE).closeBuild();
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    ActionState state = context.get(ActionIds.ACTION_STATE);
    // The action is disabled both when the context has no action state and when the state reports
    // no open build.
    setEnabled(state != null && state.isBuildOpen());
  }
}
