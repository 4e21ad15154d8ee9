/*
 * Menu action that clears monitor profiling data on the agent without stopping profiling; its
 * label comes from the profiling settings once, at construction. perform routes the reset through
 * runAction, which then clears the collected profile data and refreshes the agent status.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;

final class ResetMonitorProfilingAction extends ProfilingMenuAction {
  public ResetMonitorProfilingAction(@NotNull AgentContext context) {
    super(context);

    setLabel(getSettings().resetMonitorLabel);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    runAction(agent::resetMonitorProfiling);
  }

  @NotNull
  public ResetMonitorProfilingItem createResetMonitorItem() {
    return new ResetMonitorProfilingItem(context);
  }

  @Override
  @NotNull
  public ActionItem createPopupComponent() {
    return createResetMonitorItem();
  }

  static final class ResetMonitorProfilingItem extends ActionItem {
    public ResetMonitorProfilingItem(@NotNull AgentContext context) {
      super(context);

      Tooltip tooltip = new Tooltip();
      ActionButton button = new ActionButton(getSettings(), "Reset monitor profiling", tooltip, MenuIcons.ProfilingIcons.monitorIcon);
      tooltip.setText("Clear data and continue profiling.");
      add(button);
    }

    /**
     * The button's title and tooltip never change, so nothing needs refreshing here.
     */
    @Override
    protected void updateState() {
      //do nothing
    }
  }
}
