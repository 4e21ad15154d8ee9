/*
 * Menu action that clears thread profiling data on the agent and keeps profiling running; its
 * label is taken from the profiling settings when the action is constructed. perform sends the
 * reset through runAction, which also clears the collected profile data and refreshes the agent
 * status.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;

final class ResetThreadProfilingAction extends ProfilingMenuAction {
  public ResetThreadProfilingAction(@NotNull AgentContext context) {
    super(context);

    setLabel(getSettings().resetThreadLabel);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    runAction(agent::resetThreadProfiling);
  }

  @NotNull
  public ResetThreadProfilingItem createResetThreadItem() {
    return new ResetThreadProfilingItem(context);
  }

  @Override
  @NotNull
  public ActionItem createPopupComponent() {
    return createResetThreadItem();
  }

  static final class ResetThreadProfilingItem extends ActionItem {
    public ResetThreadProfilingItem(@NotNull AgentContext context) {
      super(context);

      Tooltip tooltip = new Tooltip();
      ActionButton button = new ActionButton(getSettings(), "Reset thread profiling", tooltip, MenuIcons.threadIcon);
      tooltip.setText("Clear data and continue profiling.");
      add(button);
    }

    /**
     * The button's title and tooltip are constant, so this refresh has nothing to update.
     */
    @Override
    protected void updateState() {
      //do nothing
    }
  }
}
