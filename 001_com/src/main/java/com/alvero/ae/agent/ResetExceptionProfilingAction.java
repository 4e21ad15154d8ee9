/*
 * Menu action that clears exception profiling data on the agent while profiling continues; its
 * label is set once in the constructor from the profiling settings. perform goes through
 * runAction, so collected profile data is also cleared and the agent status refreshed afterwards.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;

final class ResetExceptionProfilingAction extends ProfilingMenuAction {
  public ResetExceptionProfilingAction(@NotNull AgentContext context) {
    super(context);

    setLabel(getSettings().resetExceptionLabel);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    runAction(agent::resetExceptionProfiling);
  }

  @NotNull
  public ResetExceptionProfilingItem createResetExceptionItem() {
    return new ResetExceptionProfilingItem(context);
  }

  @Override
  @NotNull
  public ActionItem createPopupComponent() {
    return createResetExceptionItem();
  }

  static final class ResetExceptionProfilingItem extends ActionItem {
    public ResetExceptionProfilingItem(@NotNull AgentContext context) {
      super(context);

      Tooltip tooltip = new Tooltip();
      ActionButton button = new ActionButton(getSettings(), "Reset exception profiling", tooltip, MenuIcons.exceptionIcon);
      tooltip.setText("Clear data and continue profiling.");
      add(button);
    }

    /**
     * The button title and tooltip are fixed at construction, so there is no state to refresh.
     */
    @Override
    protected void updateState() {
      //do nothing
    }
  }
}
