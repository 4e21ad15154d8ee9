/*
 * Menu action that resets telemetry on the agent while profiling goes on; its label is read from
 * the profiling settings in the constructor. The reset runs through runAction, so the collected
 * profile data is cleared and the agent status refreshed afterwards.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;

final class ResetTelemetryAction extends ProfilingMenuAction {
  public ResetTelemetryAction(@NotNull AgentContext context) {
    super(context);

    setLabel(getSettings().resetTelemetryLabel);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    runAction(agent::resetTelemetry);
  }

  @NotNull
  public ResetTelemetryItem createResetTelemetryItem() {
    return new ResetTelemetryItem(context);
  }

  @Override
  @NotNull
  public ActionItem createPopupComponent() {
    return createResetTelemetryItem();
  }

  static final class ResetTelemetryItem extends ActionItem {
    public ResetTelemetryItem(@NotNull AgentContext context) {
      super(context);

      Tooltip tooltip = new Tooltip();
      ActionButton button = new ActionButton(getSettings(), "Reset telemetry", tooltip, MenuIcons.telemetryIcon);
      tooltip.setText("Clear data and continue profiling.");
      add(button);
    }

    /**
     * Title and tooltip are set once at construction, so there is no state to update.
     */
    @Override
    protected void updateState() {
      //do nothing
    }
  }
}
